/*
 * Singleton that stores the latest payment result code and message and tells every registered
 * PayStatusObserver whenever setPayResult runs. The result lives in static fields. getResultCode
 * and getResultMessage therefore return the last result to any caller until the next setPayResult.
 * removeObservers drops the observers but leaves that result in place.
 */
package com.chinaums.pppay.app;

import java.util.ArrayList;

public final class PayStatusMonitor {
    private static PayStatusMonitor instance;
    /**
     * Static rather than per instance, so the result survives across callers and across test runs
     * until it is overwritten.
     */
    private static String resultCode;
    private static String resultMessage;
    private final ArrayList<PayStatusObserver> observers = new ArrayList<>();

    public interface Callback {
        void onStatusChanged();
    }

    private PayStatusMonitor() {
    }

    public static synchronized PayStatusMonitor getInstance() {
        if (instance == null) {
            instance = new PayStatusMonitor();
        }
        return instance;
    }

    public static String getResultCode() {
        return resultCode;
    }

    public static String getResultMessage() {
        return resultMessage;
    }

    public synchronized void addObserver(PayStatusObserver observer) {
        this.observers.add(observer);
    }

    public synchronized void removeObservers() {
        this.observers.clear();
    }

    public void setPayResult(String code, String message) {
        ArrayList<PayStatusObserver> current;
        synchronized (this) {
            resultCode = code;
            resultMessage = message;
            // The observers are copied under the lock and called after it is released. An update
            // that adds or clears observers therefore cannot disturb this loop or block on the
            // monitor.
            current = new ArrayList<>(this.observers);
        }
        for (PayStatusObserver observer : current) {
            observer.update();
        }
    }
}
