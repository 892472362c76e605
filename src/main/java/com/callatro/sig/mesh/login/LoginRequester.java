/*
 * Sends password, WeChat and QQ login requests through AccountApi and reports each outcome to one
 * LoginCallback. Each method first checks its inputs, then subscribes and keeps the subscription
 * so that cancel() can drop all three. A "success" state sets the network login flag, stores
 * way-specific values and the shared profile in SecurePrefs, then calls onLoginSuccess. A "fail"
 * state goes to onLoginResult for password and onLoginFailure for the third-party ways. Missing
 * inputs or a thrown error call onLoginError with way 2, 3 or 4. Any other state produces no
 * callback.
 */
package com.callatro.sig.mesh.login;

import android.content.Context;
import android.text.TextUtils;

import rx.Subscription;

import com.d.logger.Logger;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.SubscriptionUtils;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.receiver.NetworkHandle;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.TimeUtil;

public class LoginRequester {

    /**
     * Checked for null before every callback, so a requester built with no listener still runs
     * requests and stores results.
     */
    private LoginCallback listener;
    /**
     * Each of these three fields holds the latest request of one way so that cancel() can
     * unsubscribe it.
     */
    private Subscription loginSubscription;
    private Subscription qqSubscription;
    private Subscription weChatSubscription;

    public LoginRequester(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * Way code 2 is sent to the API and also passed to onLoginError, matching the password case
     * that AutoLoginPresenter retries.
     */
    public void loginWithUsername(final Context context, final String username, final String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Logger.error("Login--weChatLogin = username or pwd is null");
            if (listener != null) listener.onLoginError(context, 2);
            return;
        }
        loginSubscription = AccountApi.getInstance().loginByPassword(username, password, 2, DeviceUtil.getSimpleLanguage())
                .subscribe(new rx.functions.Action1<ILoginResult>() {
                    @Override
                    public void call(ILoginResult user) {
                        Logger.debug("Login--login = " + user);
                        if (user.getState().equals("success")) {
                            NetworkHandle.getInstance().isLogin = true;

                            // The server's login name is stored instead of the username argument,
                            // together with the password that was sent.
                            SecurePrefs.putString(BaseApplication.context(), "UserName", user.getLoginName());
                            SecurePrefs.putString(BaseApplication.context(), "Password", password);

                            //保存登录信息
                            saveLoginInfo(user);

                            //登录成功
                            if (listener != null) listener.onLoginSuccess(context);
                        } else if (user.getState().equals("fail")) {
                            if (listener != null) listener.onLoginResult(context, user);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.error("Login--login = " + throwable.toString());
                        if (listener != null) listener.onLoginError(context, 2);
                    }
                });
    }

    /**
     * Only appId and appSecret are checked for emptiness; username, openId and refreshToken go to
     * the API as given, with way 4.
     */
    public void loginWithWeChat(final Context context, final String appId, final String appSecret,
                                final String username, final String openId, final String refreshToken) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            Logger.error("Login--weChatLogin = username or pwd is null");
            if (listener != null) listener.onLoginError(context, 4);
            return;
        }
        Logger.debug("Login-------------weChatLogin");
        weChatSubscription = AccountApi.getInstance().loginWithThirdParty(appId, appSecret, 4, username, openId, refreshToken, DeviceUtil.getSimpleLanguage())
                .subscribe(new rx.functions.Action1<ILoginResult>() {
                    @Override
                    public void call(ILoginResult result) {
                        Logger.debug("Login--weChatLogin = " + result);
                        if (result.getState().equals("success")) {
                            NetworkHandle.getInstance().isLogin = true;

                            SecurePrefs.putString(BaseApplication.context(), "share_username", result.getOpenid());
                            // The start time is stored in whole seconds by integer division; for
                            // example, 90500 ms becomes 90.
                            long startTime = TimeUtil.getLocalTimeMillis();
                            SecurePrefs.putLong(BaseApplication.context(), "wx_start_time", startTime / 1000);
                            SecurePrefs.putString(BaseApplication.context(), "wx_openid", result.getOpenid());
                            SecurePrefs.putString(BaseApplication.context(), "wx_access_token", result.getAccess_token());
                            SecurePrefs.putString(BaseApplication.context(), "refresh_token", result.getRefresh_token());
                            SecurePrefs.putString(BaseApplication.context(), "wx_expires_in", result.getExpires_in());

                            //保存登录信息
                            saveLoginInfo(result);

                            if (listener != null) listener.onLoginSuccess(context);
                        } else if (result.getState().equals("fail")) {
                            if (listener != null) listener.onLoginFailure(context, result);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.error("Login--weChatLogin = " + throwable.toString());
                        if (listener != null) listener.onLoginError(context, 4);
                    }
                });

    }

    /**
     * Both values come from SecurePrefs, stored by AutoLoginPresenter's authListener or an earlier
     * saveLoginInfo. An empty open id or nickname gives onLoginError way 3 and sends no request.
     */
    public void loginWithQq(final Context context) {
        final String username = SecurePrefs.getString2(BaseApplication.context(), "qq_openid");
        final String password = "PLACEHOLDER_PASSWORD";
        final String nickname = SecurePrefs.getString2(BaseApplication.context(), "nickname");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(nickname)) {
            Logger.error("Login--QQLogin = username or pwd is null");
            if (listener != null) listener.onLoginError(context, 3);
            return;
        }
        Logger.debug("Login-------------QQLogin--username = " + username + "--nickname = " + nickname);
        int way = 3;
        Logger.debug("Login-------------QQLogin---way = " + way);

        qqSubscription = AccountApi.getInstance().loginWithNickname(username, password, way, nickname, DeviceUtil.getSimpleLanguage())
                .subscribe(new rx.functions.Action1<ILoginResult>() {
                    @Override
                    public void call(ILoginResult result) {
                        Logger.debug("Login--QQLogin = " + result);
                        if (result.getState().equals("success")) {
                            NetworkHandle.getInstance().isLogin = true;

                            // The locally stored QQ open id becomes share_username, whereas the
                            // WeChat path uses the open id returned by the server.
                            SecurePrefs.putString(BaseApplication.context(), "share_username", username);

                            //保存登录信息
                            saveLoginInfo(result);

                            if (listener != null) listener.onLoginSuccess(context);
                        } else if (result.getState().equals("fail")) {
                            if (listener != null) listener.onLoginFailure(context, result);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.error("Login--QQLogin = " + throwable.toString());
                        if (listener != null) listener.onLoginError(context, 3);
                    }
                });
    }

    /**
     * Saves the profile shared by every way. The login_way written here is what AutoLoginPresenter
     * reads on the next start, and nickname overwrites the QQ profile name stored earlier. Both
     * timestamps here are in milliseconds, unlike wx_start_time, which is in seconds.
     */
    private void saveLoginInfo(ILoginResult result) {
        SecurePrefs.putString(BaseApplication.context(), "loginToken", result.getLoginToken());
        SecurePrefs.putString(BaseApplication.context(), "email", result.getEmail());
        SecurePrefs.putString(BaseApplication.context(), "mobile", result.getMobile());
        SecurePrefs.putInt(BaseApplication.context(), "level", result.getLevel());

        int way = result.getWay();
        SecurePrefs.putInt(BaseApplication.context(), "login_way", way);
        SecurePrefs.putString(BaseApplication.context(), "avatar_path", result.getAvatarPath());
        SecurePrefs.putString(BaseApplication.context(), "avatar_bucket_name", result.getBucket_name());
        SecurePrefs.putString(BaseApplication.context(), "avatar_endpoint", result.getEnd_point());
        SecurePrefs.putString(BaseApplication.context(), "nickname", result.getNickname());
        SecurePrefs.putBoolean(BaseApplication.context(), "refresh", true);
        SecurePrefs.putLong(BaseApplication.context(), "login_timestamp", System.currentTimeMillis());
        SecurePrefs.putString(BaseApplication.context(), "user_ImageChangeTime", "" + System.currentTimeMillis());
    }

    private void unsubscribe(Subscription subscription) {
        SubscriptionUtils.unsubscribe(subscription);
    }

    /**
     * Unsubscribing stops results of in-flight requests from reaching their subscribers, so no
     * listener callback follows for them; the listener itself stays set.
     */
    public void cancel() {
        unsubscribe(loginSubscription);
        unsubscribe(qqSubscription);
        unsubscribe(weChatSubscription);
    }

}
