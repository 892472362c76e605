/*
 * Holds the reply to a login request: the outcome, the account's identity and contact data, its
 * avatar location on OSS, and the WeChat tokens. Every field is private with a getter and no
 * setter, so the object is read-only once it is filled.
 */
package com.callatro.sig.mesh.bean.api;

/**
 * 登录结果 (HTTP result). state is "success" or "fail"; on failure type is the error code and
 * retry the number of wrong-password attempts so far. way is the login way the account uses;
 * openid, access_token, refresh_token and expires_in (seconds) come with a WeChat login.
 */
public class ILoginResult {
    private String state;
    private int type;
    private int retry;
    private String loginName;
    private String loginToken;
    private String email;
    private String mobile;
    private int level;
    private int way;
    private String avatarPath;
    /**
     * bucket_name and end_point locate the avatar in OSS, as they do in ShareUser.
     */
    private String bucket_name;
    private String end_point;
    private String nickname;
    private String openid;
    private String access_token;
    private String refresh_token;
    /**
     * The lifetime is kept as text rather than a number, so a caller must parse it before adding
     * it to a start time. LoginExpiry.parseSeconds does this for the stored lifetime.
     */
    private String expires_in;

    public String getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getRetry() {
        return retry;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public int getLevel() {
        return level;
    }

    public int getWay() {
        return way;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public String getEnd_point() {
        return end_point;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getExpires_in() {
        return expires_in;
    }
}
