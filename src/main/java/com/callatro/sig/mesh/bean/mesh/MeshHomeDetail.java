/*
 * Gathers one mesh network's record: its ids, IV index, name, version and timestamp strings, a
 * single network key, application key and provisioner, and lists of nodes, groups and scenes.
 * Every field is set and read through plain accessors with no checks, so any may be null or zero
 * until filled. Identity rests on meshId and meshUUID alone, so two records with the same pair are
 * equal and hash alike even when names, keys or lists differ.
 */
package com.callatro.sig.mesh.bean.mesh;

import java.util.List;

/**
 * Mesh网络
 */
public class MeshHomeDetail {

    /**
     * Compared in equals and hashed together with meshUUID; an int, so it reads 0 when never set.
     */
    private int meshId;
    private String meshUUID;
    private int ivIndex;
    private String meshName;
    private String timestamp;
    private int isSystem;
    private String meshVersion;
    /**
     * Holds a single NetKey, and appKeys and provisioners likewise each hold one object, despite
     * the plural names.
     */
    private NetKey netKeys;
    private AppKey appKeys;
    private Provisioner provisioners;
    private List<Node> nodes;
    private List<Group> groups;
    private List<Scene> scenes;
    /**
     * Not printed by toString and not used in equals, so it can differ between records that
     * compare equal.
     */
    private int localAddress;

    @Override
    public String toString() {

        return "MeshHomeDetail{" +
        "meshId=" + meshId +
        ", meshUUID='" + meshUUID + '\'' +
        ", ivIndex=" + ivIndex +
        ", meshName='" + meshName + '\'' +
        ", timestamp='" + timestamp + '\'' +
        ", isSystem=" + isSystem +
        ", meshVersion='" + meshVersion + '\'' +
        ", netKeys=" + netKeys +
        ", appKeys=" + appKeys +
        ", provisioners=" + provisioners +
        ", nodes=" + nodes +
        ", groups=" + groups +
        ", scenes=" + scenes +
        '}';
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison means an instance of a subclass is never equal to a
        // MeshHomeDetail, even with matching meshId and meshUUID.
        if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            MeshHomeDetail that = (MeshHomeDetail) o;

            // Null-safe UUID comparison: meshId 5 with a null UUID on both sides is equal, while
            // meshId 5 with null here and "a" there is not.
            return this.meshId == that.meshId && (this.meshUUID != null ? this.meshUUID.equals(that.meshUUID) : that.meshUUID == null);
        }
    }

    /**
     * Built from the fields equals compares, meshId and meshUUID, with a null meshUUID counting
     * as 0: meshId 1 and a null meshUUID give 31.
     */
    @Override
    public int hashCode() {
        int result = meshId;
        result = 31 * result + (meshUUID != null ? meshUUID.hashCode() : 0);
        return result;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public String getMeshUUID() {
        return meshUUID;
    }

    public void setMeshUUID(String meshUUID) {
        this.meshUUID = meshUUID;
    }

    public int getIvIndex() {
        return ivIndex;
    }

    public void setIvIndex(int ivIndex) {
        this.ivIndex = ivIndex;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public String getMeshVersion() {
        return meshVersion;
    }

    public void setMeshVersion(String meshVersion) {
        this.meshVersion = meshVersion;
    }

    public NetKey getNetKeys() {
        return netKeys;
    }

    public void setNetKeys(NetKey netKeys) {
        this.netKeys = netKeys;
    }

    public AppKey getAppKeys() {
        return appKeys;
    }

    public void setAppKeys(AppKey appKeys) {
        this.appKeys = appKeys;
    }

    public Provisioner getProvisioners() {
        return provisioners;
    }

    public void setProvisioners(Provisioner provisioners) {
        this.provisioners = provisioners;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through getNodes;
     * the same holds for groups and scenes.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    public int getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(int localAddress) {
        this.localAddress = localAddress;
    }
}
