/*
 * Mutable pair of an int code, -1 until set, and text.
 */
package com.callatro.sig.mesh.base;

public class ValueHolder {

    public int code = -1;
    public String text;
}
