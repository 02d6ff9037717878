/*
 * Checks that StateMachine follows a transition only when that transition's source fires while the
 * machine is in its start state. Each move must be dispatched on eventDispatcher as a
 * TransitionEvent carrying both ids and the event data.
 */
package com.chinaums.pppay.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {
    private final State a = new State(1);
    private final State b = new State(2);
    private final State c = new State(3);
    private final StateMachine machine = new StateMachine();
    private final List<State.TransitionEvent> events = new ArrayList<>();

    /**
     * Every test starts in state a (id 1), with a listener collecting the dispatched events.
     */
    public StateMachineTest() {
        machine.eventDispatcher.addListener(event -> events.add((State.TransitionEvent) event));
        machine.initialize(a);
    }

    @Test
    public void eventOfTheTransitionsSourceMovesFromToAndDispatches() {
        EventSource source = new EventSource();
        machine.addTransition(source, a, b);
        source.dispatch("go");
        assertSame(b, machine.getCurrentState());
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).from);
        assertEquals(2, events.get(0).to);
        assertEquals("go", events.get(0).data);
    }

    @Test
    public void ignoresEventWhoseTransitionDoesNotStartAtCurrentState() {
        EventSource source = new EventSource();
        // A transition from b to c cannot fire while in a, so the state stays a and nothing is
        // dispatched.
        machine.addTransition(source, b, c);
        source.dispatch("go");
        assertSame(a, machine.getCurrentState());
        assertEquals(0, events.size());
    }
}
