/*
 * Adapter that forwards PayStatusMonitor's update call to the Callback it was built with.
 */
package com.chinaums.pppay.app;

public class PayStatusObserver {
    private final PayStatusMonitor.Callback callback;

    public PayStatusObserver(PayStatusMonitor.Callback callback) {
        this.callback = callback;
    }

    public void update() {
        this.callback.onStatusChanged();
    }
}
