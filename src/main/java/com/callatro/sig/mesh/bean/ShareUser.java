/*
 * Describes one user a home is shared with: the avatar location, the user name and nickname, and
 * the login way.
 */
package com.callatro.sig.mesh.bean;

/**
 * 分享用户: a user a home is shared with. way is the user's login way (3 QQ, 4 WeChat, others
 * account); bucket_name and end_point locate an OSS avatar.
 */
public class ShareUser {
    private String avatarPath;
    private String userName;
    private String nickname;
    private int way;
    private String bucket_name;
    private String end_point;

    /**
     * There are no setters, so the values kept here are the ones the getters return for the
     * object's whole life.
     */
    public ShareUser(int meshId, String meshName, String avatarPath, String userName, String nickname,
                     int way, String bucket_name, String end_point) {
        this.avatarPath = avatarPath;
        this.userName = userName;
        this.nickname = nickname;
        this.way = way;
        this.bucket_name = bucket_name;
        this.end_point = end_point;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public int getWay() {
        return way;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public String getEnd_point() {
        return end_point;
    }
}
