/*
 * Pairs an element index with a display name for one key; both are set once in the constructor and
 * are only read afterwards.
 */
package com.callatro.sig.mesh.bean;

/**
 * 按键名称: the element index of a key and the name shown for it.
 */
public class KeyNameSet {
    private int index;
    private String keyName;

    public KeyNameSet(int index, String keyName) {
        this.index = index;
        this.keyName = keyName;
    }

    public int getIndex() {
        return index;
    }

    public String getKeyName() {
        return keyName;
    }
}
