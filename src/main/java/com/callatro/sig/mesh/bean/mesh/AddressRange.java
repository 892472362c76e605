/*
 * Holds a range of mesh addresses as two hex strings. To compare addresses or test whether one
 * lies in the range, parse the bounds with radix 16; for example, "C000" gives 49152. Comparing
 * the strings directly gives the numeric order only when both have the same width and case.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * 地址范围: both bounds are hex strings, e.g. "0001".
 */
public class AddressRange {
    private String lowAddress;
    private String highAddress;

    public String getLowAddress() {
        return lowAddress;
    }

    public void setLowAddress(String lowAddress) {
        this.lowAddress = lowAddress;
    }

    public String getHighAddress() {
        return highAddress;
    }

    public void setHighAddress(String highAddress) {
        this.highAddress = highAddress;
    }

    @Override
    public String toString() {
        return "AddressRange{" +
                "lowAddress='" + lowAddress + '\'' +
                ", highAddress='" + highAddress + '\'' +
                '}';
    }
}
