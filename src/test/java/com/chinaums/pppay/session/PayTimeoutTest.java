/*
 * Checks which message PayTimeout sends its handler after a 200 ms timeout, depending on the
 * result PayStatusMonitor received meanwhile. It expects 9010 when both code and message are set,
 * 9011 when either is null or empty, and 9012 when no result arrived.
 */
package com.chinaums.pppay.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinaums.pppay.app.PayStatusMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTimeoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> messages = new ArrayList<>();
    /**
     * Records only msg.what, in the order of arrival.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

    // Starts a 200 ms timeout, delivers the result (if any), then waits past the timeout.
    private List<Integer> run(String[] result) throws InterruptedException {
        messages.clear();
        new PayTimeout(context, handler, 200).start();
        if (result != null) {
            // The result arrives right after start, well inside the timeout.
            PayStatusMonitor.getInstance().setPayResult(result[0], result[1]);
        }
        // Sleeps in real time past the timeout, then runs the main looper so whatever PayTimeout
        // posted reaches the recording handler.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    @Test
    public void resultWithCodeAndMessageSends9010() throws InterruptedException {
        assertEquals(Arrays.asList(9010), run(new String[] {"0000", "ok"}));
    }

    @Test
    public void incompleteResultSends9011AndNoResultSends9012() throws InterruptedException {
        assertEquals(Arrays.asList(9011), run(new String[] {"0000", ""}));
        assertEquals(Arrays.asList(9011), run(new String[] {null, "ok"}));
        // 9012 is expected although the monitor's static fields still hold the previous run's
        // result, so that stale result must not count for this run.
        assertEquals(Arrays.asList(9012), run(null));
    }
}
