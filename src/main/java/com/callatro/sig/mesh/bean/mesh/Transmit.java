/*
 * Holds a retransmit setting as a count and an interval step. The no-argument constructor leaves
 * both at 0; the other constructor sets both at once.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * 重传参数: count and interval steps.
 */
public class Transmit {
    private int count;
    private int interval;

    public Transmit() {
    }

    public Transmit(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "Transmit{" +
                "count=" + count +
                ", interval=" + interval +
                '}';
    }
}
