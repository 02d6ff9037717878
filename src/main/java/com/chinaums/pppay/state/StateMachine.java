/*
 * Tracks a current State and moves it in response to external EventSource objects. addTransition
 * records a from/to pair and subscribes a listener on the given source. When that source
 * dispatches, the listener moves currentState to the target only if the machine is in the from
 * state, then republishes a State.TransitionEvent on eventDispatcher. States are compared by
 * getId, not by identity.
 */
package com.chinaums.pppay.state;

import java.util.ArrayList;
import java.util.ListIterator;

public final class StateMachine {
    private State currentState = null;
    private ArrayList<State> states = new ArrayList<>();
    private ArrayList<Transition> transitions = new ArrayList<>();
    public EventSource eventDispatcher = new EventSource();
    private boolean started = false;

    private final class Transition {
        public State from;
        public State to;

        public Transition(State from, State to) {
            this.from = from;
            this.to = to;
        }
    }

    public final State getCurrentState() {
        return this.currentState;
    }

    /**
     * Only the first call takes effect, but setCurrentState can still change the state afterwards.
     */
    public final void initialize(State state) {
        if (!this.started) {
            this.currentState = state;
            this.started = true;
        }
    }

    public final void addState(State state) {
        if (this.states.indexOf(state) < 0) {
            this.states.add(state);
        }
    }

    public final void setCurrentState(State state) {
        this.currentState = state;
    }

    public final void addTransition(EventSource source, final State from, final State to) {
        // A pair whose ids are already recorded is ignored, even when it arrives with a different
        // source, so that source is never subscribed.
        if (!hasTransition(from, to)) {
            this.transitions.add(new Transition(from, to));
            source.addListener(new EventSource.Listener() {
                @Override
                public final void onEvent(Object obj) {
                    // currentState must be set before any source dispatches, since it is
                    // dereferenced here. For example, with A to B registered and the machine in A,
                    // an event moves it to B. A repeat event then finds B, not A, and changes
                    // nothing.
                    if (StateMachine.this.currentState.getId() != to.getId() && StateMachine.this.currentState.getId() == from.getId() && StateMachine.this.hasTransition(from, to)) {
                        StateMachine.this.currentState = to;
                        State.TransitionEvent event = new State.TransitionEvent(from.getId(), to.getId(), obj);
                        StateMachine.this.eventDispatcher.dispatch(event);
                    }
                }
            });
        }
    }

    private boolean hasTransition(State from, State to) {
        ListIterator<Transition> listIterator = this.transitions.listIterator();
        while (listIterator.hasNext()) {
            Transition next = listIterator.next();
            if (next.from.getId() == from.getId() && next.to.getId() == to.getId()) {
                return true;
            }
        }
        return false;
    }
}
