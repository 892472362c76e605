/*
 * Describes one device in a mesh: its owning meshId and nodeId, UUID, MAC address, name, device
 * key and unicast address, integer flags, id strings, a default TTL and version, plus nested
 * feature, transmit, key, scheduler and element objects. Fields are only stored and returned;
 * nothing here validates or links them, so any rule such as meshId matching a MeshHomeDetail must
 * be kept by the calling code. The UUID field carries an explicit fastjson name so its JSON key
 * stays exactly UUID.
 */
package com.callatro.sig.mesh.bean.mesh;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 节点
 */
public class Node {
    /**
     * Plain int with no link enforced to MeshHomeDetail.meshId; 0 when unset.
     */
    private int meshId;
    private int nodeId;
    /**
     * Fixes the fastjson key for this field to UUID for both writing and reading, regardless of
     * the accessor names.
     */
    @JSONField(name = "UUID")
    private String UUID;
    private String macAddress;
    private String name;
    private String deviceKey;
    /**
     * Held as a String, not a number, so any arithmetic on the address needs parsing first;
     * toString prints it without quotes, unlike the other strings.
     */
    private String unicastAddress;
    /**
     * These three flags are ints rather than booleans, so any value, not only 0 or 1, can be
     * stored and is returned unchanged.
     */
    private int blacklisted;
    private int secureNetworkBeacon;
    private int configComplete;

    /**
     * vid, cid, crpl and pid are kept as opaque strings; no format is checked here.
     */
    private String vid;
    private String cid;
    private String crpl;
    private String pid;
    private int defaultTTL;
    private String nodeVersion;
    /**
     * Int flag; toString prints it after deviceType, reversing the field order.
     */
    private int isPhone;
    private int deviceType;

    /**
     * Single nested object, null until set; string concatenation in toString then prints the text
     * null in its place.
     */
    private Feature features;
    /**
     * Two separate Transmit instances may be stored here, or the same one twice; the setters keep
     * whatever reference they are given.
     */
    private Transmit relayRetransmit;
    private Transmit networkTransmit;
    /**
     * One AppKey and one NetKey per node, not lists, despite the plural names.
     */
    private AppKey appKeys;
    private NetKey netKeys;
    /**
     * Both lists are stored and returned by reference, so edits to a list obtained from
     * getSchedulers or getElements change this node's data.
     */
    private List<Schedulers> schedulers;
    private List<Element> elements;

    @Override
    public String toString() {
        return "Node{" +
                "meshId=" + meshId +
                ", nodeId=" + nodeId +
                ", UUID='" + UUID + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", unicastAddress=" + unicastAddress +
                ", blacklisted=" + blacklisted +
                ", secureNetworkBeacon=" + secureNetworkBeacon +
                ", configComplete=" + configComplete +
                ", vid='" + vid + '\'' +
                ", cid='" + cid + '\'' +
                ", crpl='" + crpl + '\'' +
                ", pid='" + pid + '\'' +
                ", defaultTTL=" + defaultTTL +
                ", nodeVersion='" + nodeVersion + '\'' +
                ", deviceType=" + deviceType +
                ", isPhone=" + isPhone +
                ", features=" + features +
                ", relayRetransmit=" + relayRetransmit +
                ", networkTransmit=" + networkTransmit +
                ", appKeys=" + appKeys +
                ", netKeys=" + netKeys +
                ", schedulers=" + schedulers +
                ", elements=" + elements +
                '}';
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getUnicastAddress() {
        return unicastAddress;
    }

    public void setUnicastAddress(String unicastAddress) {
        this.unicastAddress = unicastAddress;
    }

    public int getBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(int blacklisted) {
        this.blacklisted = blacklisted;
    }

    public int getSecureNetworkBeacon() {
        return secureNetworkBeacon;
    }

    public void setSecureNetworkBeacon(int secureNetworkBeacon) {
        this.secureNetworkBeacon = secureNetworkBeacon;
    }

    public int getConfigComplete() {
        return configComplete;
    }

    public void setConfigComplete(int configComplete) {
        this.configComplete = configComplete;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCrpl() {
        return crpl;
    }

    public void setCrpl(String crpl) {
        this.crpl = crpl;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getDefaultTTL() {
        return defaultTTL;
    }

    public void setDefaultTTL(int defaultTTL) {
        this.defaultTTL = defaultTTL;
    }

    public String getNodeVersion() {
        return nodeVersion;
    }

    public void setNodeVersion(String nodeVersion) {
        this.nodeVersion = nodeVersion;
    }

    public int getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(int isPhone) {
        this.isPhone = isPhone;
    }

    public Feature getFeatures() {
        return features;
    }

    public void setFeatures(Feature features) {
        this.features = features;
    }

    public Transmit getRelayRetransmit() {
        return relayRetransmit;
    }

    public void setRelayRetransmit(Transmit relayRetransmit) {
        this.relayRetransmit = relayRetransmit;
    }

    public Transmit getNetworkTransmit() {
        return networkTransmit;
    }

    public void setNetworkTransmit(Transmit networkTransmit) {
        this.networkTransmit = networkTransmit;
    }

    public AppKey getAppKeys() {
        return appKeys;
    }

    public void setAppKeys(AppKey appKeys) {
        this.appKeys = appKeys;
    }

    public NetKey getNetKeys() {
        return netKeys;
    }

    public void setNetKeys(NetKey netKeys) {
        this.netKeys = netKeys;
    }

    public List<Schedulers> getSchedulers() {
        return schedulers;
    }

    public void setSchedulers(List<Schedulers> schedulers) {
        this.schedulers = schedulers;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
