/*
 * Tracks one device through provisioning and key binding, with its UUID, MAC address, state,
 * assigned unicast address, element count, failure reason and node info.
 */
package com.callatro.sig.mesh.bean.mesh;

import com.telink.sig.mesh.model.NodeInfo;

/**
 * A device in the provisioning list. state: 0 provisioning, 1 provisioned, 2 key bound, -2 key
 * bind failed. Two entries are equal when their MAC addresses are.
 */
public class ProvisioningDevice {
    public byte[] uuid;
    public String macAddress;
    public int state;
    public int unicastAddress;
    public int elementCnt;
    public String failReason;
    public NodeInfo nodeInfo;

    /**
     * Equality rests on the MAC address alone, so indexOf or contains finds a device seen again in
     * a scan even when its state differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProvisioningDevice that = (ProvisioningDevice) o;
        return macAddress != null ? macAddress.equals(that.macAddress) : that.macAddress == null;
    }

    @Override
    public int hashCode() {
        // The hash matches equals. If macAddress changes while the entry sits in a hash set or
        // map, the entry can no longer be found there.
        return macAddress != null ? macAddress.hashCode() : 0;
    }

    @Override
    public String toString() {
        // uuid and nodeInfo are left out of the printout.
        return "ProvisioningDevice{" +
                "macAddress='" + macAddress + '\'' +
                ", state=" + state +
                ", unicastAddress=" + unicastAddress +
                ", elementCnt=" + elementCnt +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
