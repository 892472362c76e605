/*
 * Pairs an app key, held as hex text, with its index. Model.bind lists these index values to say
 * which keys a model uses.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * 应用密钥: the key is a hex string.
 */
public class AppKey {
    private int index;
    private String key;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "AppKey{" +
                "index=" + index +
                ", key='" + key + '\'' +
                '}';
    }
}
