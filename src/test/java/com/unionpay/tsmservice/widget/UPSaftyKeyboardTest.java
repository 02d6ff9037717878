/*
 * Checks that UPSaftyKeyboard reports show, each edit and hide to its listeners once the main
 * looper has run, and that hide empties the input. It also runs the same sequence with no
 * listeners set.
 */
package com.unionpay.tsmservice.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UPSaftyKeyboardTest {
    private final UPSaftyKeyboard keyboard = new UPSaftyKeyboard();

    private void typeAndHide() {
        keyboard.show();
        keyboard.input('1');
        keyboard.input('2');
        keyboard.delete();
        // The assertions follow idleMainLooper, so anything the keyboard posted to the main looper
        // has run first.
        idleMainLooper();
        assertEquals("1", keyboard.getInput());
        keyboard.hide();
        idleMainLooper();
        assertEquals("", keyboard.getInput());
    }

    @Test
    public void messagesReachListenersAndHideClearsInput() {
        List<String> calls = new ArrayList<>();
        keyboard.setOnShowListener(() -> calls.add("show"));
        keyboard.setOnEditorChangeListener(length -> calls.add("edit" + length));
        keyboard.setOnHideListener(() -> calls.add("hide"));
        typeAndHide();
        // Each edit reports the input length after it: 1 after '1', 2 after '2', and 1 after the
        // delete.
        assertEquals(List.of("show", "edit1", "edit2", "edit1", "hide"), calls);
        assertEquals(1, keyboard.editorState);
    }

    @Test
    public void worksWithoutListeners() {
        // Passes as long as the same sequence throws nothing while no listener is set.
        typeAndHide();
    }
}
