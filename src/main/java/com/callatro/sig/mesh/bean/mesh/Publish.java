/*
 * Holds one publication setting: a destination address string, an index, a TTL, a period, a
 * credentials value and a nested retransmit Transmit, all stored and returned without validation.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * publish发布
 */
public class Publish {
    /**
     * A String, so toString quotes it and any numeric use needs parsing first.
     */
    private String address;
    private int index;
    private int ttl;
    private int period;
    /**
     * An int, so it holds whatever number the caller sets; nothing here limits its range.
     */
    private int credentials;
    /**
     * Null until set; toString then prints the text null in its place.
     */
    private Transmit retransmit;

    @Override
    public String toString() {
        return "Publish{" +
                "address='" + address + '\'' +
                ", index=" + index +
                ", ttl=" + ttl +
                ", period=" + period +
                ", credentials=" + credentials +
                ", retransmit=" + retransmit +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getCredentials() {
        return credentials;
    }

    public void setCredentials(int credentials) {
        this.credentials = credentials;
    }

    public Transmit getRetransmit() {
        return retransmit;
    }

    public void setRetransmit(Transmit retransmit) {
        this.retransmit = retransmit;
    }
}
