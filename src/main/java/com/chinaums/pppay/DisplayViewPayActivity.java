/*
 * Activity whose static payCode is shared state that PayDataBuilder reads.
 */
package com.chinaums.pppay;

import android.app.Activity;

public class DisplayViewPayActivity extends Activity {
    public static String payCode;
}
