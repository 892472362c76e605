/*
 * Holds static settings and account accessors: service class names, a retry count, server address
 * building, and getters that read saved login data from SecurePrefs through the application
 * context. getServerUrl builds the server address, and for flag 1 it depends on a locally saved
 * address. normalizeServerUrl reuses that result for empty input. The account getters branch on
 * the saved login_way value, so the account and display names change with it.
 */
package com.callatro.sig.mesh.base;

import android.text.TextUtils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.telink.sig.mesh.light.MeshService;

public class AppConfig {

    public static final String socketServiceClassName = SocketService.class.getName();
    public static final String meshServiceClassName = MeshService.class.getName();
    /**
     * Holds the same string as socketServiceClassName.
     */
    public static final String socketServiceName = socketServiceClassName;

    /**
     * Can be changed at run time; it starts at 5.
     */
    public static int maxRetries = 5;

    /**
     * Null and empty names both fall back to the fixed default name.
     */
    public static String nameOrDefault(String name) {
        if (TextUtils.isEmpty(name)) {
            return "examplevendor";
        }
        return name;
    }

    /**
     * 归一化OSS服务器地址
     * 如果地址为空，使用默认地址；如果地址不包含http://或https://前缀，自动添加http://
     * 
     * @param ossUrl 原始OSS URL（可能为空或缺少前缀）
     * @return 归一化后的OSS URL
     */
    public static String normalizeServerUrl(String ossUrl) {
        String url = ossUrl;
        
        // 如果为空，使用默认值
        if(TextUtils.isEmpty(url)) {
            url = com.callatro.sig.mesh.command.AccountApi.serviceType == 1 ? getServerUrl(1).replace("/webApi/", "") : "http://oss-cn-hongkong.aliyuncs.com";
        } else {
            // 如果不以http://或https://开头，自动添加
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
        }
        
        return url;
    }

    public static String getServerUrl(int flag) {
        String url="";
        // Flags other than 1 to 4 return the empty string.
        switch (flag){
            case 1:
                // 使用本地保存的服务器地址
                String local_address = SecurePrefs.getStringWithDefault(BaseApplication.context(),"local_ip_address","");
                if (TextUtils.isEmpty(local_address)) {
                    url = "http://10.168.1.114";
                } else {
                    if(local_address.contains(".com")){
                        url = "http://"+local_address;
                    }else {
                        url = "http://"+local_address+":8888/webApi/";
                    }
                }
                break;
            case 2:
                url="https://web.vendor.example/";
                break;
            case 3:
                url="http://img.vendor.example/";
                break;
            case 4:
                url="http://test.vendor.example/";
                break;
        }

        return url;
    }


    public static String getUserName() {
        return SecurePrefs.getString2(BaseApplication.context(), "UserName");
    }

    public static boolean isRememberPassword() {
        // Defaults to true when nothing has been saved.
        return SecurePrefs.getBooleanWithDefault(BaseApplication.context(), "Rememberpwd", true);
    }

    public static int getLoginWay() {
        return SecurePrefs.getInt(BaseApplication.context(), "login_way");
    }

    public static String getPassword() {
        return SecurePrefs.getString2(BaseApplication.context(), "Password");
    }

    public static String getLoginToken() {
        return SecurePrefs.getString2(BaseApplication.context(), "loginToken");
    }

    public static String getQqOpenId() {
        return SecurePrefs.getString2(BaseApplication.context(), "qq_openid");
    }

    public static String getWxOpenId() {
        return SecurePrefs.getStringWithDefault(BaseApplication.context(), "wx_openid", "");
    }

    public static String getNickname() {
        return SecurePrefs.getString2(BaseApplication.context(), "nickname");
    }

    // 登录方式 3、4、5 为第三方登录
    public static boolean isThirdPartyLogin() {
        int loginWay = AppConfig.getLoginWay();
        return loginWay == 3 || loginWay == 4 || loginWay == 5;
    }

    public static boolean isSupportGoogleService() {
        return SecurePrefs.getBooleanWithDefault(BaseApplication.context(), "isSupportGoogleService", false);
    }

    public static String getAccountName() {
        // Login ways 0, 1 and 2 read UserName, and every other value reads share_username. Each
        // comparison reads login_way from prefs again.
        return AppConfig.getLoginWay() == 2
                || AppConfig.getLoginWay() == 1
                || AppConfig.getLoginWay() == 0
                ? SecurePrefs.getString2(BaseApplication.context(), "UserName")
                : SecurePrefs.getString2(BaseApplication.context(), "share_username");
    }

    public static String getDisplayName() {
        // Ways 3 and 4 put a localized label, a colon and a backspace character before the
        // nickname. Other ways fall back to getAccountName.
        return AppConfig.getLoginWay() == 3 ?
                BaseApplication.context().getString(R.string.qq_user) + ":\b" + AppConfig.getNickname()
                : AppConfig.getLoginWay() == 4 ?
                BaseApplication.context().getString(R.string.wechat_user) + ":\b" + AppConfig.getNickname()
                : AppConfig.getAccountName();
    }

}
