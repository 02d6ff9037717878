/*
 * A state identified only by its integer id. It also holds the event StateMachine dispatches on
 * each move, which carries the from and to ids and the data that triggered the move.
 */
package com.chinaums.pppay.state;

public class State {
    private final int id;

    public State(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static class TransitionEvent {
        public final int from;
        public final int to;
        public final Object data;

        public TransitionEvent(int from, int to, Object data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }
}
