/*
 * Exercises PayDataBuilder.buildPayData with fixed POS and user fields across card modes, secure
 * variants, the pay code shortcut and empty fields. The builder reads static settings and the SDK
 * level: CardService.cardMode, PayDataBuilder.secureMode and securityVariant, and
 * DisplayViewPayActivity.payCode. Tests change these in place, and reset puts them back after each
 * test.
 */
package com.chinaums.pppay.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.chinaums.pppay.DisplayViewPayActivity;
import com.chinaums.pppay.model.DefaultPayInfo;
import com.chinaums.pppay.model.PosInfo;
import com.chinaums.pppay.service.CardService;
import com.chinaums.pppay.util.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayDataBuilderTest {
    /**
     * The SDK level is captured at construction so reset can restore it after a test forces 19.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final Context context = RuntimeEnvironment.getApplication();
    private final PosInfo pos = new PosInfo();
    private final DefaultPayInfo info = new DefaultPayInfo();

    public PayDataBuilderTest() {
        pos.payAmount = "100";
        pos.securityModuleNum = "SM1";
        pos.posVersionNum = "V1";
        info.seed = "seed";
        info.usrsysid = "U001";
        info.obfuscatedId = "OBF01";
        info.accountNo = "6222";
    }

    /**
     * Without this, static settings changed by one test would leak into whichever test runs next.
     */
    @After
    public void reset() {
        PayDataBuilder.secureMode = false;
        PayDataBuilder.securityVariant = 0;
        CardService.cardMode = 0;
        DisplayViewPayActivity.payCode = null;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private String build() {
        return PayDataBuilder.buildPayData(pos, info, context);
    }

    @Test
    public void buildsTlvDataInCardModeZeroAndPlainStringOtherwise() {
        // Card mode 0 gives TLV, each value preceded by a two-digit length: tag 01 holds type "1",
        // and tag 02 holds a 15-character code, "11" plus 13 digits. Tag 03 then holds U001 and
        // tag 04 OBF01. The build() message shows the actual data on failure.
        assertTrue(build(), build().matches("01011021511\\d{13}0304U0010405OBF01"));
        CardService.cardMode = 1;
        // Any other card mode concatenates the same values without tags or lengths.
        assertTrue(build(), build().matches("111\\d{13}U001OBF01"));
    }

    @Test
    public void secureVariantsUseTheUsersOwnSeedAndIds() {
        CardService.cardMode = 1;
        PayDataBuilder.secureMode = true;
        // Each variant must keep the format and change the output when only the seed changes, so
        // the 13 digits depend on the seed.
        for (int variant = 0; variant < 3; variant++) {
            PayDataBuilder.securityVariant = variant;
            info.seed = "seed";
            String payData = build();
            assertTrue(payData, payData.matches("111\\d{13}U001OBF01"));
            info.seed = "other seed";
            assertNotEquals(payData, build());
        }
    }

    @Test
    public void payCodeShortcutOnlyOnSdk19() {
        DisplayViewPayActivity.payCode = "123";
        // At the default test SDK level a pay code changes nothing, and the full TLV with usrsysid
        // is still built.
        assertTrue(build().contains("0304U001"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        // On SDK 19 the code "123" is zero-padded to five digits and sent without ids: 01 01 1,
        // then 02 05 00123.
        assertEquals("01011020500123", build());
        CardService.cardMode = 1;
        // In plain mode this becomes "1" + "00123", padded with spaces on the right to 16
        // characters.
        assertEquals("100123          ", build());
    }

    @Test
    public void nullWhenARequiredFieldIsEmpty() {
        info.obfuscatedId = "";
        // An empty id makes the builder return null instead of data.
        assertNull(build());
        CardService.cardMode = 1;
        info.obfuscatedId = "OBF01";
        pos.securityModuleNum = null;
        // A null POS field does the same in plain mode.
        assertNull(build());
    }

    @Test
    public void paddingModes() {
        // Mode 0 zero-fills on the left, mode 1 fills on the right, and a string already at the
        // length is returned unchanged.
        assertEquals("0000000100", StringUtil.stringToCustomLengthWithZero("100", 10, 0));
        assertEquals("12  ", StringUtil.stringToCustomLengthWithChar("12", 4, 1, ' '));
        assertEquals("12345", StringUtil.stringToCustomLengthWithChar("12345", 5, 1, ' '));
    }
}
