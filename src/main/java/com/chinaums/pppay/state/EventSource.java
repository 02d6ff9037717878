/*
 * Minimal publisher. Listeners are called synchronously on the dispatching thread, in the order
 * they were added, each with the same object.
 */
package com.chinaums.pppay.state;

import java.util.ArrayList;

public class EventSource {
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onEvent(Object obj);
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void dispatch(Object obj) {
        for (Listener listener : this.listeners) {
            listener.onEvent(obj);
        }
    }
}
