/*
 * Single-method callback for an int result, such as startCountdown's value.
 */
package com.callatro.sig.mesh.base;

public interface IntCallback {
    void onResult(int index);
}
