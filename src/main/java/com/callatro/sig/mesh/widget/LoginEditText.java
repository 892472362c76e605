/*
 * One TextWatcher, added in the constructor, does the replacing: onTextChanged captures the
 * characters of the first change after setClearText(true), and afterTextChanged puts them in place
 * of the whole text.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Password field of the login screens. After setClearText(true) (a remembered password was filled
 * in), the first edit by the user replaces the whole text, so a stored password is never edited
 * in part.
 */
public class LoginEditText extends AppCompatEditText {
    private boolean clearText;
    private CharSequence typed;

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is cleared at once, so only the first change is captured. Example:
                // stored "secret", the user types x at the end, count is 1, typed becomes "x" and
                // the field ends as "x"; a deletion has count 0, so typed is empty and the field
                // is cleared.
                if (clearText) {
                    clearText = false;
                    typed = s.subSequence(start, start + count).toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (typed != null) {
                    CharSequence keep = typed;
                    // typed is cleared before replace because replace fires this watcher again;
                    // with clearText already false and typed null, that second pass changes
                    // nothing.
                    typed = null;
                    s.replace(0, s.length(), keep);
                }
            }
        });
    }

    public void setClearText(boolean clearText) {
        this.clearText = clearText;
    }

    public String getTextString() {
        return getText().toString();
    }
}
