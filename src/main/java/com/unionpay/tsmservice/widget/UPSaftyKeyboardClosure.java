/*
 * Routes handler messages to a keyboard's show, hide and editor-change listeners, consuming the
 * three codes it knows.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboardClosure implements Handler.Callback {
   final UPSaftyKeyboard keyboard;

   UPSaftyKeyboardClosure(UPSaftyKeyboard keyboard) {
      this.keyboard = keyboard;
   }

   // 0: keyboard shown, 1: keyboard hidden, 2: editor content changed
   @Override
   public final boolean handleMessage(Message message) {
      switch (message.what) {
         case 0:
            if (this.keyboard.onShowListener != null) {
               this.keyboard.onShowListener.onShow();
            }

            return true;
         case 1:
            if (this.keyboard.onHideListener != null) {
               this.keyboard.onHideListener.onHide();
            }

            // Input is cleared on hide even when no hide listener is set.
            UPSaftyKeyboard.clearInput(this.keyboard);
            return true;
         case 2:
            if (this.keyboard.onEditorChangeListener != null) {
               // The editor state is stored only when a change listener exists, so otherwise it
               // keeps its old value.
               this.keyboard.editorState = message.arg1;
               this.keyboard.onEditorChangeListener.onEditorChanged(this.keyboard.editorState);
            }

            return true;
         default:
            // Returning false lets the Handler's own handleMessage process unknown codes.
            return false;
      }
   }
}
