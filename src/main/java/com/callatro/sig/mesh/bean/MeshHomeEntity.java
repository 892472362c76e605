/*
 * Holds one mesh home record: ids, names and the isMaster and isSystem flags. It is Parcelable so
 * it can be passed between Android components. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is read back by position. CREATOR is the
 * static field Android looks up to rebuild an instance.
 */
package com.callatro.sig.mesh.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeshHomeEntity implements Parcelable {
    private int meshId;
    private int masterId;
    private String masterName;
    private String shareName;
    private String meshName;
    private int shareId;
    /**
     * isMaster and isSystem are plain ints, not booleans, and no value range is checked.
     */
    private int isMaster;
    private int isSystem;

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    /**
     * Leaves every int at 0 and every string null until the setters fill them.
     */
    public MeshHomeEntity() {
    }

    /**
     * Reads eight values in the exact order writeToParcel wrote them: two ints, three strings,
     * three ints. A new field must go at the same position in both methods, or every later value
     * is read from the wrong place.
     */
    protected MeshHomeEntity(Parcel in) {
        meshId = in.readInt();
        masterId = in.readInt();
        masterName = in.readString();
        shareName = in.readString();
        meshName = in.readString();
        shareId = in.readInt();
        isMaster = in.readInt();
        isSystem = in.readInt();
    }

    public static final Creator<MeshHomeEntity> CREATOR = new Creator<MeshHomeEntity>() {
        @Override
        public MeshHomeEntity createFromParcel(Parcel in) {
            return new MeshHomeEntity(in);
        }

        @Override
        public MeshHomeEntity[] newArray(int size) {
            // Lets the framework allocate a typed array when unparceling arrays of this class.
            return new MeshHomeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(meshId);
        dest.writeInt(masterId);
        // writeString accepts null and readString returns it as null, so unset names survive the
        // round trip.
        dest.writeString(masterName);
        dest.writeString(shareName);
        dest.writeString(meshName);
        dest.writeInt(shareId);
        dest.writeInt(isMaster);
        dest.writeInt(isSystem);
    }

    @Override
    public String toString() {
        return "MeshHomeEntity{" +
                "meshId=" + meshId +
                ", masterId=" + masterId +
                ", masterName='" + masterName + '\'' +
                ", shareName='" + shareName + '\'' +
                ", meshName='" + meshName + '\'' +
                ", shareId=" + shareId +
                ", isMaster=" + isMaster +
                ", isSystem=" + isSystem +
                '}';
    }
}
