/*
 * Adds only setIsEdit to the platform auto-complete field; text and suggestions work as in the
 * parent.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Account, mobile, e-mail and code fields of the login screens. setIsEdit(false) makes the field
 * read-only (no focus, no cursor) while it still shows its text; setIsEdit(true) makes it editable
 * again.
 */
public class LoginAutoCompleteEdit extends AppCompatAutoCompleteTextView {

    public LoginAutoCompleteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only focus and cursor change; text set from code still shows, and setIsEdit(true) restores
     * all three.
     */
    public void setIsEdit(boolean isEdit) {
        setFocusable(isEdit);
        setFocusableInTouchMode(isEdit);
        setCursorVisible(isEdit);
    }
}
