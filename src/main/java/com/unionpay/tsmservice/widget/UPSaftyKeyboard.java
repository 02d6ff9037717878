/*
 * Keeps typed characters in a private buffer and reports show, hide and editor changes through a
 * main-looper Handler whose callback is UPSaftyKeyboardClosure, so listeners run on the main
 * thread. show posts what 0, hide posts 1, and every change posts 2 with the new length in arg1.
 * Only the length travels in messages, never the characters.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Looper;

public class UPSaftyKeyboard {
    /**
     * Package-private so UPSaftyKeyboardClosure, which shares this package, can reach the
     * listeners and the state.
     */
    OnShowListener onShowListener;
    OnHideListener onHideListener;
    OnEditorChangeListener onEditorChangeListener;
    int editorState;
    private final StringBuilder input = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper(), new UPSaftyKeyboardClosure(this));

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorChangeListener {
        void onEditorChanged(int length);
    }

    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    public void setOnEditorChangeListener(OnEditorChangeListener listener) {
        this.onEditorChangeListener = listener;
    }

    public void show() {
        this.handler.sendEmptyMessage(0);
    }

    public void hide() {
        this.handler.sendEmptyMessage(1);
    }

    public void input(char c) {
        this.input.append(c);
        // The length is read when posting, so fast typing posts each intermediate length in order.
        this.handler.obtainMessage(2, this.input.length(), 0).sendToTarget();
    }

    public void delete() {
        // Deleting from an empty buffer changes nothing and posts no message.
        if (this.input.length() > 0) {
            this.input.deleteCharAt(this.input.length() - 1);
            this.handler.obtainMessage(2, this.input.length(), 0).sendToTarget();
        }
    }

    /**
     * The text stays readable until clearInput empties it.
     */
    public String getInput() {
        return this.input.toString();
    }

    // Called by UPSaftyKeyboardClosure once the keyboard is hidden
    static void clearInput(UPSaftyKeyboard keyboard) {
        // setLength(0) empties the buffer in place, since the field is final.
        keyboard.input.setLength(0);
    }
}
