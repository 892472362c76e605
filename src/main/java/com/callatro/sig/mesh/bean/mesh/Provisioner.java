/*
 * Records one provisioner: a UUID, a name, and three allocated ranges, two as AddressRange for
 * unicast and group addresses and one as SceneRange for scenes. Values are stored and returned as
 * given, with no check that ranges are ordered or non-overlapping.
 */
package com.callatro.sig.mesh.bean.mesh;

import com.alibaba.fastjson.annotation.JSONField;

public class Provisioner {
    /**
     * Pins the fastjson key to UUID in both directions, matching the same annotation on Node.
     */
    @JSONField(name = "UUID")
    private String UUID;
    private String provisionerName;
    private AddressRange allocatedUnicastRange;
    private AddressRange allocatedGroupRange;
    /**
     * A SceneRange, not an AddressRange, so scene bounds are ints read through getFirstScene and
     * getLastScene.
     */
    private SceneRange allocatedSceneRange;

    @Override
    public String toString() {
        return "Provisioner{" +
                "UUID='" + UUID + '\'' +
                ", provisionerName='" + provisionerName + '\'' +
                ", allocatedUnicastRange=" + allocatedUnicastRange +
                ", allocatedGroupRange=" + allocatedGroupRange +
                ", allocatedSceneRange=" + allocatedSceneRange +
                '}';
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getProvisionerName() {
        return provisionerName;
    }

    public void setProvisionerName(String provisionerName) {
        this.provisionerName = provisionerName;
    }

    public AddressRange getAllocatedUnicastRange() {
        return allocatedUnicastRange;
    }

    public void setAllocatedUnicastRange(AddressRange allocatedUnicastRange) {
        this.allocatedUnicastRange = allocatedUnicastRange;
    }

    public AddressRange getAllocatedGroupRange() {
        return allocatedGroupRange;
    }

    public void setAllocatedGroupRange(AddressRange allocatedGroupRange) {
        this.allocatedGroupRange = allocatedGroupRange;
    }

    public SceneRange getAllocatedSceneRange() {
        return allocatedSceneRange;
    }

    public void setAllocatedSceneRange(SceneRange allocatedSceneRange) {
        this.allocatedSceneRange = allocatedSceneRange;
    }
}
