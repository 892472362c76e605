/*
 * Holds temporary OSS credentials together with the time they arrived, so that a caller can tell
 * whether they are still valid.
 */
package com.callatro.sig.mesh.bean.api;

/**
 * OSS 临时凭证 (HTTP result, also kept as JSON in the prefs). type 0 is success; duration is the
 * token's lifetime in seconds; startTime is stamped locally, in milliseconds, when the token
 * arrives.
 */
public class OSSFederationToken {
    private int type;
    /**
     * startTime is in milliseconds while duration is in seconds, so the token ends at startTime +
     * duration * 1000. A token stamped at 5_000_000 with a duration of 3600 lasts until 8_600_000.
     */
    private long startTime;
    private DataBean data;

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * This is the only setter, because startTime is stamped on the phone rather than sent by the
     * server.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private int duration;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public int getDuration() {
            return duration;
        }
    }
}
