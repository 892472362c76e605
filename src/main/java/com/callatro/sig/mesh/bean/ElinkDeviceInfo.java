/*
 * Wraps a mesh DeviceInfo with a list item type, the device's element addresses and its switch key
 * count. Through MultiItemEntity an adapter reads the item type to choose a view. It is
 * Serializable, so serializing it also serializes the DeviceInfo and the list, and both must be
 * serializable as well.
 */
package com.callatro.sig.mesh.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telink.sig.mesh.model.DeviceInfo;

import java.io.Serializable;
import java.util.List;

public class ElinkDeviceInfo implements MultiItemEntity, Serializable {

    /**
     * Constants for one-, two- and three-switch panels; the constructor does not check itemType or
     * keyCount against them.
     */
    public static final int PANEL_SWITCH_ONE = 1;
    public static final int PANEL_SWITCH_TWO = 2;
    public static final int PANEL_SWITCH_THREE = 3;
    private DeviceInfo deviceInfo;
    private int itemType;
    private List<Integer> eleAdrList;
    //开关个数
    private int keyCount;

    public ElinkDeviceInfo(DeviceInfo deviceInfo, int itemType, List<Integer> eleAdrList, int keyCount) {
        this.deviceInfo = deviceInfo;
        this.itemType = itemType;
        this.eleAdrList = eleAdrList;
        this.keyCount = keyCount;
    }

    public List<Integer> getEleAdrList() {
        // Returns the stored list itself, so changes the caller makes are seen here.
        return eleAdrList;
    }

    public void setEleAdrList(List<Integer> eleAdrList) {
        this.eleAdrList = eleAdrList;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        // Can change after construction through setItemType, unlike keyCount, which has no setter.
        return itemType;
    }

    public int getKeyCount() {
        return keyCount;
    }


    @Override
    public String toString() {
        return "ElinkDeviceInfo{" +
                "deviceInfo=" + deviceInfo +
                ", itemType=" + itemType +
                ", eleAdrList=" + eleAdrList +
                ", keyCount=" + keyCount +
                '}';
    }
}
