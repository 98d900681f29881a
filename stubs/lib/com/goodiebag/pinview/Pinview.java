// Stand-in for goodiebag Pinview (not served by Maven Central): only the members this app calls, built on EditText.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** A numeric field for a short confirmation code (up to {@value #PIN_LENGTH} digits). */
public class Pinview extends EditText {

    private static final int PIN_LENGTH = 4;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
    }

    /** Focuses the field and opens the keyboard on it. */
    public void requestPinEntryFocus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The digits entered so far. */
    public String getValue() {
        return getText().toString();
    }
}
