/*
 * Holds the phone-side mesh: network and app keys with their indexes, the phone's own address, the
 * IV state, and the group and device lists. Devices are found and replaced by MAC address, removed
 * by mesh address, and counted as online when getOnOff is not -1. saveOrUpdate hands the whole
 * object to MeshStorageService, which keeps it in memory and writes it to disk.
 */
package com.callatro.sig.mesh.bean;

import android.content.Context;

import com.callatro.sig.mesh.storage.json.MeshStorageService;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The mesh as the phone drives it: keys, indexes and addresses, the groups and the devices.
 */
public class Mesh {
    public byte[] networkKey;
    public int netKeyIndex;
    public byte[] appKey;
    public int appKeyIndex;
    public int localAddress;
    public int ivIndex;
    public int ivUpdateFlag;
    /**
     * These are com.telink.sig.mesh.model.Group objects, not the bean of the same name in
     * bean.mesh.
     */
    public List<Group> groups = new ArrayList<>();
    public List<DeviceInfo> devices = new ArrayList<>();

    /**
     * @return the first device with that MAC address, or null
     */
    public DeviceInfo getDeviceByMacAddress(String macAddress) {
        // Only devices with a non-null address are compared, so a null macAddress argument never
        // matches anything.
        for (DeviceInfo device : devices) {
            if (device.macAddress != null && device.macAddress.equals(macAddress)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Devices whose on/off state is known; -1 means offline.
     */
    public int getOnlineCountInAll() {
        int count = 0;
        for (DeviceInfo device : devices) {
            if (device.getOnOff() != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Online devices subscribed to the group address.
     */
    public int getOnlineCountInGroup(int groupAddress) {
        int count = 0;
        for (DeviceInfo device : devices) {
            if (device.getOnOff() != -1 && device.subList != null && device.subList.contains(groupAddress)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds the device, replacing one with the same MAC address.
     */
    public void insertDevice(DeviceInfo device) {
        // The replacement takes the old entry's place in the list. A device with a null MAC
        // address finds no match and is always appended.
        DeviceInfo old = getDeviceByMacAddress(device.macAddress);
        if (old != null) {
            devices.set(devices.indexOf(old), device);
        } else {
            devices.add(device);
        }
    }

    public void removeDeviceByMeshAddress(int meshAddress) {
        // Every device with that address is removed, not just the first. Removing through the
        // iterator avoids the ConcurrentModificationException that changing the list during the
        // loop would cause.
        Iterator<DeviceInfo> iterator = devices.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().meshAddress == meshAddress) {
                iterator.remove();
            }
        }
    }

    /**
     * Stores this mesh on the phone; MeshStorageService.load reads it back.
     */
    public void saveOrUpdate(Context context) {
        MeshStorageService.getInstance().save(context, this);
    }
}
