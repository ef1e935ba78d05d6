/*
 * Stand-in for the PinEntryEditText library, which no registry here serves: an EditText that calls
 * its listener once the last digit of the PIN (android:maxLength, 4 by default) is typed.
 */
package com.alimuzaffar.lib.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Draws as a plain EditText, without the library's per-digit boxes or lines.
 */
public class PinEntryEditText extends EditText {
    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private final int length;
    private OnPinEnteredListener listener;

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        length = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && text.length() == length) {
            listener.onPinEntered(text);
        }
    }
}
