/*
 * Carries one network key record: an index, the current and old key strings, a name, a phase, an
 * int timestamp and a minimum-security string, each settable and readable without checks.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * key网络密钥
 */
public class NetKey {
    private int index;
    private String key;
    /**
     * Kept beside key so one record can carry both values at once; toString prints oldkey before
     * key.
     */
    private String oldkey;
    private String name;
    private int phase;
    /**
     * An int here, unlike the String timestamp in MeshHomeDetail, so values move between the two
     * only with a conversion.
     */
    private int timestamp;
    private String minSecurity;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOldkey() {
        return oldkey;
    }

    public void setOldkey(String oldkey) {
        this.oldkey = oldkey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMinSecurity() {
        return minSecurity;
    }

    public void setMinSecurity(String minSecurity) {
        this.minSecurity = minSecurity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "NetKey{" +
                "index=" + index +
                ", oldkey='" + oldkey + '\'' +
                ", key='" + key + '\'' +
                ", minSecurity='" + minSecurity + '\'' +
                ", name='" + name + '\'' +
                ", phase=" + phase +
                ", timestamp=" + timestamp +
                '}';
    }
}
