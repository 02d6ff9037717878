/*
 * Waits for a payment result with a one-shot timer. start registers an observer with the
 * PayStatusMonitor singleton and schedules a task after timeoutMillis. When the monitor calls
 * back, the observer sets resultReceived and posts 9010 or 9011 to the handler. If the timer fires
 * with no result recorded, it posts 9012. When the timer fires, it also removes all monitor
 * observers and discards the timer.
 */
package com.chinaums.pppay.session;

import android.content.Context;
import android.os.Handler;

import com.chinaums.pppay.app.PayStatusMonitor;
import com.chinaums.pppay.app.PayStatusObserver;
import com.chinaums.pppay.util.Common;

import java.util.Timer;
import java.util.TimerTask;

public final class PayTimeout {
    /**
     * The observer callback writes this flag and the Timer task reads it, and the task runs on the
     * Timer's own thread.
     */
    boolean resultReceived = false;
    private Context context;
    private long timeoutMillis;
    Handler handler;
    Timer timer;

    private PayTimeout(Context context) {
        this.context = context;
    }

    private PayTimeout(Context context, long timeoutMillis) {
        this(context);
        this.timeoutMillis = timeoutMillis;
    }

    public PayTimeout(Context context, Handler handler, long timeoutMillis) {
        this(context, timeoutMillis);
        this.handler = handler;
    }

    public final void start() {
        PayStatusMonitor.getInstance().addObserver(this.observer);
        this.resultReceived = false;
        // A timer is scheduled only when none exists. Calling start again before it fires
        // re-registers the observer and clears the flag, but does not restart the countdown.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // No result arrived before the timeout elapsed
                    if (!PayTimeout.this.resultReceived) {
                        if (PayTimeout.this.handler != null) {
                            PayTimeout.this.handler.sendEmptyMessage(9012);
                        }
                        PayTimeout.this.resultReceived = false;
                    }
                    if (PayTimeout.this.timer != null) {
                        PayStatusMonitor.getInstance().removeObservers();
                        PayTimeout.this.timer.cancel();
                        PayTimeout.this.timer = null;
                    }
                }
            }, this.timeoutMillis);
        }
    }
    /**
     * This field is initialized during construction, so the observer exists before start registers
     * it.
     */
    private PayStatusObserver observer = new PayStatusObserver(new PayStatusMonitor.Callback() {
        @Override
        public final synchronized void onStatusChanged() {
            PayTimeout.this.resultReceived = true;
            if (PayTimeout.this.handler != null) {
                // 9010 is sent only when both the result code and the result message are
                // non-empty. If either is missing, 9011 is sent instead.
                if (Common.isNullOrEmpty(PayStatusMonitor.getResultCode()) || Common.isNullOrEmpty(PayStatusMonitor.getResultMessage())) {
                    PayTimeout.this.handler.sendEmptyMessage(9011);
                } else {
                    PayTimeout.this.handler.sendEmptyMessage(9010);
                }
            }
        }
    });
}
