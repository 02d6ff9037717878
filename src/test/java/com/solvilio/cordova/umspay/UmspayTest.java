/*
 * Drives the umspay plugin through WebPage.exec and reads its answers from page.answers(),
 * checking what reaches the shared UnifyPayPlugin singleton and how its result comes back. The
 * singleton's paid flag outlives each test, so it is reset after every one.
 */
package com.solvilio.cordova.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.prideren.ecs.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmspayTest {
    @After
    public void unpaid() {
        // The singleton keeps answerPaid(true) from payAnswersAPaidResultAsSuccess; without this
        // reset, later pay tests would get "0000" instead of the unpaid "1000".
        UnifyPayPlugin.getInstance(null).answerPaid(false);
    }

    @Test
    public void pingAnswersOk() throws Exception {
        WebPage page = new WebPage();
        String id = page.exec("umspay", "ping", "[]");
        assertTrue(page.answers().contains("S01 " + id + " sOK"));
    }

    @Test
    public void payHandsChannelAndDataToTheSdkAndAnswersItsUnpaidResultAsError() throws Exception {
        WebPage page = new WebPage();
        // Each pair is the channel argument as JSON and the channel expected at the SDK; a JSON
        // null channel is expected to arrive as "02".
        String[][] cases = {{"\"01\"", "01"}, {"\"02\"", "02"}, {"\"03\"", "03"}, {"null", "02"}};
        for (String[] c : cases) {
            String id = page.exec("umspay", "pay", "[" + c[0] + ", \"order-" + c[1] + "\"]");
            String answers = page.answers();
            assertEquals(c[1], UnifyPayPlugin.getInstance(null).getLastRequest().payChannel);
            assertEquals("order-" + c[1], UnifyPayPlugin.getInstance(null).getLastRequest().payData);
            // If no such answer exists, indexOf gives -1 and substring throws, which fails the
            // test.
            String answer = answers.substring(answers.indexOf("F09 " + id + " "));
            assertTrue(answer, answer.contains("\"code\":\"1000\""));
            assertTrue(answer, answer.contains("\"message\":\"not paid: no payment app on channel " + c[1] + "\""));
            assertTrue(answer, answer.contains("\"raw\":"));
        }
    }

    @Test
    public void payAnswersAPaidResultAsSuccess() throws Exception {
        WebPage page = new WebPage();
        UnifyPayPlugin.getInstance(null).answerPaid(true);
        String id = page.exec("umspay", "pay", "[\"01\", \"order\"]");
        assertTrue(page.answers().contains("S01 " + id + " {\"code\":\"0000\""));
    }
}
