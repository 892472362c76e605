/*
 * Keeps a scene as an id plus the devices in it. insertDevice, deleteDevice and contains all match
 * devices by meshAddress alone. The list holds at most one entry per address as long as it is
 * changed only through insertDevice.
 */
package com.callatro.sig.mesh.bean;

import com.telink.sig.mesh.model.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Scene implements Serializable {
    public int id;
    public List<DeviceInfo> innerDevices = new ArrayList<>();

    /**
     * 已有同meshAddress的设备时更新其状态，否则添加一个副本
     */
    public void insertDevice(DeviceInfo deviceInfo) {
        DeviceInfo target = null;
        for (DeviceInfo device : this.innerDevices) {
            if (device.meshAddress == deviceInfo.meshAddress) {
                target = device;
                break;
            }
        }

        // An update copies only macAddress, on/off, lum and temp; other fields of the stored
        // device stay as they were.
        if (target != null) {
            target.macAddress = deviceInfo.macAddress;
            target.setOnOff(deviceInfo.getOnOff());
            target.lum = deviceInfo.lum;
            target.temp = deviceInfo.temp;
        } else {
            // A new DeviceInfo is built instead of storing the argument, so later changes to the
            // caller's object do not reach the scene.
            target = new DeviceInfo();
            target.meshAddress = deviceInfo.meshAddress;
            target.macAddress = deviceInfo.macAddress;
            target.setOnOff(deviceInfo.getOnOff());
            target.lum = deviceInfo.lum;
            target.temp = deviceInfo.temp;
            this.innerDevices.add(target);
        }
    }

    public void deleteDevice(int meshAddress) {

        Iterator<DeviceInfo> iterator = innerDevices.iterator();
        DeviceInfo deviceInfo;
        while (iterator.hasNext()) {
            deviceInfo = iterator.next();
            if (deviceInfo.meshAddress == meshAddress) {
                iterator.remove();
                // Stops at the first match, so duplicates added directly to innerDevices would
                // stay.
                break;
            }
        }
    }

    public boolean contains(DeviceInfo deviceInfo) {
        for (DeviceInfo info : innerDevices) {
            if (info.meshAddress == deviceInfo.meshAddress) {
                return true;
            }
        }
        return false;
    }
}
