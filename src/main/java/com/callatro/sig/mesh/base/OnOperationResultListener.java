/*
 * A single-method callback that receives how an operation ended as an int code.
 */
package com.callatro.sig.mesh.base;

/**
 * Told how an operation that was waited for ended.
 */
public interface OnOperationResultListener {
    void onOperationResult(int result);
}
