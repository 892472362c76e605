/*
 * Looks up, removes and renames mesh homes in the lists held by BaseApplication, and formats the
 * current device's firmware version as text. Each method works directly on that shared application
 * state, so changes are seen at once by every other reader of those lists. None of these methods
 * writes to disk.
 */
package com.callatro.sig.mesh.util;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;

import java.util.Iterator;
import java.util.List;

/**
 * 仓库类，管理所有Mesh首页相关数据
 * <p>
 * Interface Definition Repository.
 * Manage all elink Home data.
 */
public class MeshHomeRepository {

    /**
     * 根据HomeId获取Home实体。
     */
    public static MeshHomeEntity getMeshHomeById(int meshId) {
        // Returns the first home with a matching id, or null when none matches or the list is
        // empty. Entries are not null-checked here, unlike in the removal methods.
        List<MeshHomeEntity> meshHomes = BaseApplication.getInstance().getMeshHomes();
        if (!ListUtils.isEmpty(meshHomes)) {
            for (MeshHomeEntity meshHome : meshHomes) {
                if (meshHome.getMeshId() == meshId) return meshHome;
            }
        }
        return null;
    }

    /**
     * 根据HomeId删除Mesh Home。
     */
    public static void removeMeshHome(int meshId) {
        List<MeshHomeEntity> meshHomes = BaseApplication.getInstance().getMeshHomes();
        if (!ListUtils.isEmpty(meshHomes)) {
            // The iterator's remove deletes entries while the list is being walked. Every entry
            // with the id is removed, and null entries are skipped.
            final Iterator<MeshHomeEntity> it = meshHomes.iterator();
            MeshHomeEntity meshHome;
            while (it.hasNext()) {
                meshHome = it.next();
                if (meshHome != null && meshHome.getMeshId() == meshId) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 根据HomeId删除Mesh Home Detail。
     */
    public static void removeMeshHomeDetail(int meshId) {
        List<MeshHomeDetail> homeDetailList = BaseApplication.getInstance().getMeshHomeDetailList();
        if (!ListUtils.isEmpty(homeDetailList)) {
            // Works like removeMeshHome but on the detail list. The current detail returned by
            // getMeshHomeDetail is not touched.
            final Iterator<MeshHomeDetail> it = homeDetailList.iterator();
            MeshHomeDetail meshHome;
            while (it.hasNext()) {
                meshHome = it.next();
                if (meshHome != null && meshHome.getMeshId() == meshId) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 根据HomeId重命名Mesh Home。
     */
    public static void renameMeshHome(int meshId, String meshName) {
        // Renames every home with a matching id, and the selected detail when it is that home.
        List<MeshHomeEntity> meshHomes = BaseApplication.getInstance().getMeshHomes();
        if (!ListUtils.isEmpty(meshHomes)) {
            for (MeshHomeEntity meshHome : meshHomes) {
                if (meshHome.getMeshId() == meshId) {
                    meshHome.setMeshName(meshName);
                }
            }
        }
        if (BaseApplication.getInstance().getMeshHomeDetail() != null && BaseApplication.getInstance().getMeshHomeDetail().getMeshId() == meshId) {
            BaseApplication.getInstance().getMeshHomeDetail().setMeshName(meshName);
        }
    }

    /**
     * 获取固件版本号
     */
    public static String getFirmwareVersionWithPrefix(){
        int secondVersion = 0;
        ElinkDeviceInfo elinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        if(elinkDeviceInfo != null){
            byte[] versionBytes = elinkDeviceInfo.getDeviceInfo().getFirmwareVersion();
            if (versionBytes != null) {
                switch (versionBytes[0] & 0xFF) {
                    case 1:
                        secondVersion = versionBytes[1];
                        break;
                    case 2:
                        secondVersion = 3;
                        break;
                    case 3:
                        secondVersion = versionBytes[1];
                        break;
                }
                return "v" + versionBytes[0] + "." + secondVersion + "." + versionBytes[2] + "." + versionBytes[3];
            }
        }
        // Returned when there is no current device or it has no firmware version.
        return "unknow";
    }

    public static String getFirmwareVersion(){
        int secondVersion = 0;
        ElinkDeviceInfo elinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        if(elinkDeviceInfo != null){
            byte[] versionBytes = elinkDeviceInfo.getDeviceInfo().getFirmwareVersion();
            if (versionBytes != null) {
                switch (versionBytes[0] & 0xFF) {
                    case 1:
                        secondVersion = versionBytes[1];
                        break;
                    case 2:
                        secondVersion = 3;
                        break;
                    case 3:
                        secondVersion = versionBytes[1];
                        break;
                }
                return versionBytes[0] + "." + secondVersion + "." + versionBytes[2] + "." + versionBytes[3];
            }
        }
        return "0.0.0.0";
    }
}
