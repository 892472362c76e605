/*
 * Describes a firmware image offered for download: its type, file name, version, server path and
 * description. There are no setters, so the fields can only be filled by code that writes private
 * fields directly, such as a JSON parser.
 */
package com.callatro.sig.mesh.bean.api;

/**
 * 固件升级信息 (HTTP result): path is the download path on the firmware server, name the file name
 * without ".bin".
 */
public class FirmwareUpgrade {
    private int type;
    private String name;
    private String version;
    private String path;
    private String description;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Every string is printed in quotes, so an empty name shows as name='' rather than
        // vanishing.
        return "FirmwareUpgrade{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
