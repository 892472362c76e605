/*
 * Holds only the state of an avatar change, which is read through getState.
 */
package com.callatro.sig.mesh.bean.api;

/**
 * 头像修改结果 (HTTP result): state is "success" or "fail".
 */
public class IAvatarResult {
    private String state;

    public String getState() {
        return state;
    }
}
