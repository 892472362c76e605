/*
 * Pairs an element address with a key name; both are set once in the constructor.
 */
package com.callatro.sig.mesh.bean;

public class TimingKey {
    private int eleAdr;
    private String keyName;

    public TimingKey(int eleAdr, String keyName) {
        this.eleAdr = eleAdr;
        this.keyName = keyName;
    }

    public int getEleAdr() {
        return eleAdr;
    }

    public String getKeyName() {
        return keyName;
    }
}
