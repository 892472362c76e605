/*
 * Tests whether an EditText's text is blank after trimming, so "   " counts as empty.
 */
package com.callatro.sig.mesh.util;

import android.text.TextUtils;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }
}
