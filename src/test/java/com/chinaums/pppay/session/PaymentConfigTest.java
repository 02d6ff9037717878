/*
 * Checks that PaymentConfig.loadFromBundle copies merchantId, merchantUserId and mobile to its
 * getters and takes bindCard from the mBindCard key.
 */
package com.chinaums.pppay.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentConfigTest {
    @Test
    public void loadFromBundleFillsGettersWithAndWithoutOptionalKeys() {
        Bundle bundle = new Bundle();
        bundle.putString("merchantId", "M1");
        bundle.putString("merchantUserId", "U1");
        bundle.putString("mobile", "138");
        bundle.putBoolean("mBindCard", true);
        PaymentConfig.loadFromBundle(bundle);
        assertTrue(PaymentConfig.bindCard);

        // Loading again without mBindCard must give false rather than keep the earlier true, so an
        // absent key means false.
        bundle.remove("mBindCard");
        PaymentConfig.loadFromBundle(bundle);
        assertEquals("M1", PaymentConfig.getMerchantId());
        assertEquals("U1", PaymentConfig.getMerchantUserId());
        assertEquals("138", PaymentConfig.getMobile());
        assertFalse(PaymentConfig.bindCard);
    }
}
