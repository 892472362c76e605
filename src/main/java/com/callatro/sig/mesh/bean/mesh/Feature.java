/*
 * Records, with one int each, whether a node supports relay, proxy, friend and low power. This 1
 * and 2 coding differs from the bit mask used for PrivateDevice.FEATURES.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * 节点特性: each value is 1 for supported and 2 for not supported.
 */
public class Feature {
    private int relay;
    private int proxy;
    private int friend;
    private int lowPower;

    /**
     * This constructor leaves every value at 0, which is neither 1 nor 2. A Feature built this way
     * therefore reads as neither supported nor unsupported until each setter is called.
     */
    public Feature() {
    }

    public Feature(int relay, int proxy, int friend, int lowPower) {
        this.relay = relay;
        this.proxy = proxy;
        this.friend = friend;
        this.lowPower = lowPower;
    }

    public int getRelay() {
        return relay;
    }

    public void setRelay(int relay) {
        this.relay = relay;
    }

    public int getProxy() {
        return proxy;
    }

    public void setProxy(int proxy) {
        this.proxy = proxy;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getLowPower() {
        return lowPower;
    }

    public void setLowPower(int lowPower) {
        this.lowPower = lowPower;
    }

    @Override
    public String toString() {
        return "Feature{" +
                "relay=" + relay +
                ", proxy=" + proxy +
                ", friend=" + friend +
                ", lowPower=" + lowPower +
                '}';
    }
}
