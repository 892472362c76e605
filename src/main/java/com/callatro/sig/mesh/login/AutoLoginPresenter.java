/*
 * Logs the user in automatically with the saved login way, which is password for ways 0 to 2, QQ
 * for 3 and WeChat for 4, and sends each request through a LoginRequester. LoginRequester reports
 * back through the LoginCallback methods here. On success the socket service is started or
 * reconnected. On failure the code shows a toast, an error or a retry dialog, then falls back to
 * LoginActivity. Behaviour splits on whether the context is the AppStart launch screen or some
 * other context. The presenter keeps the current context, a pending retry subscription and a
 * single retry dialog. release() cancels requests, dismisses the dialog and drops the context, and
 * after that no login call reaches a requester.
 */
package com.callatro.sig.mesh.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscription;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.auth.LoginExpiry;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.ui.activity.main.AppStart;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import zlc.season.rxdownload.function.Utils;

public class AutoLoginPresenter implements LoginCallback {

    private Context context;
    private LoginRequester loginHelper;
    /**
     * Holds the 2000 ms retry timer set in onLoginError; it is unsubscribed before each password
     * login, on success and in release().
     */
    private Subscription subscription = null;
    /**
     * Built once by showRetryDialog and kept until release(), so repeated errors reuse it rather
     * than stacking dialogs.
     */
    private com.afollestad.materialdialogs.MaterialDialog loginDialog = null;

    /**
     * The requester is given this presenter as its callback, so every request outcome returns to
     * the on* methods below.
     */
    public AutoLoginPresenter() {
        loginHelper = new LoginRequester(this);
    }

    /**
     * The context is stored because authListener.onComplete has no context of its own and uses
     * this one to start the QQ request.
     */
    public void login(Context context) {
        this.context = context;

        // On the launch screen with no network, the user goes straight to the login screen and the
        // saved login way is never read.
        if (context instanceof AppStart) {
            if (!NetworkUtils.isNetworkConnected()) {
                redirectToLogin(context);
                return;
            }
        }

        // If nothing is stored, the default of 2 selects the password path.
        // LoginRequester.saveLoginInfo writes this key after each successful login, so the next
        // start repeats the last way used.
        int loginWay = SecurePrefs.getIntWithDefault(BaseApplication.context(), "login_way", 2);
        loginByWay(context, loginWay);
    }

    /**
     * Any value outside 0 to 4 does nothing, with no request, no callback and no redirect.
     */
    private void loginByWay(Context context, int loginWay) {
        switch (loginWay) {
            case 0:
            case 1:
            case 2:
                Logger.debug("AppAutoLogin------LOGIN_WAY_Normal------way:" + loginWay);
                String username = AppConfig.getUserName();
                String password = AppConfig.getPassword();
                // After a logout, or with no saved credentials, the login screen opens only while
                // ServiceUtils.isAppForeground() is true; otherwise nothing happens and no
                // callback fires.
                if (SecurePrefs.getBoolean(BaseApplication.context(), "logout") || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    if (ServiceUtils.isAppForeground()) {
                        redirectToLogin(context);
                    }
                } else {
                    loginWithAccount(context, username, password);
                }
                break;
            case 3:
                Logger.debug("AppAutoLogin------LOGIN_WAY_QQ------");
                loginByQq(context);
                break;
            case 4:
                Logger.debug("AppAutoLogin-------------LOGIN_WAY_WX");
                loginByWeChat(context);
                break;
            default:
                break;
        }
    }

    private void loginWithAccount(Context context, String username, String password) {
        // Cancels a pending retry timer so that a retry firing later cannot start a second request
        // alongside this one.
        Utils.unSubscribe(subscription);
        if (null != loginHelper)
            loginHelper.loginWithUsername(context, username, password);
    }

    private void loginByQq(Context context) {
        if (SecurePrefs.getBoolean(BaseApplication.context(), "logout")) {
            if (ServiceUtils.isAppForeground()) {
                redirectToLogin(context);
            }
        } else {
            // Only the AppStart context is cast to Activity for the install check; other contexts
            // skip it and go on to the network check.
            if (context instanceof AppStart) {
                final boolean qqInstalled = UMShareAPI.get(context).isInstall((Activity) context, com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                if (!qqInstalled) {
                    BaseActivity.makeResToast(context, R.string.tip_no_qq, R.drawable.ic_toast_failed);
                    redirectToLogin(context);
                    return;
                }
            }
            if (!NetworkUtils.isNetworkConnected()) {
                BaseActivity.makeResToast(context, R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
                redirectToLogin(context);
                return;
            }
            // A missing open id or an expired QQ login means the user must sign in by hand, so no
            // request is sent.
            if (TextUtils.isEmpty(AppConfig.getQqOpenId()) || LoginExpiry.isQqLoginExpired()) {
                redirectToLogin(context);
            } else {
                // On the launch screen the QQ profile is fetched fresh through authListener, which
                // saves the open id, token, expiry and name and then calls loginWithQq. Elsewhere
                // the values already stored are used directly.
                if (context instanceof AppStart) {
                    UMShareAPI.get(context).getPlatformInfo((Activity) context, com.umeng.socialize.bean.SHARE_MEDIA.QQ, authListener);
                } else {
                    if (null != loginHelper)
                        loginHelper.loginWithQq(context);
                }
            }
        }
    }

    private void loginByWeChat(Context context) {
        if (SecurePrefs.getBoolean(BaseApplication.context(), "logout")) {
            if (ServiceUtils.isAppForeground()) {
                redirectToLogin(context);
            }
        } else {
            if (context instanceof AppStart) {
                final boolean weixinInstalled = UMShareAPI.get(context).isInstall((Activity) context, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                if (!weixinInstalled) {
                    BaseActivity.makeResToast(context, R.string.tip_no_wechat, R.drawable.ic_toast_failed);
                    redirectToLogin(context);
                    return;
                }
            }
            if (!NetworkUtils.isNetworkConnected()) {
                BaseActivity.makeResToast(context, R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
                redirectToLogin(context);
                return;
            }
            // Unlike the QQ path, only expiry is checked here; the stored open id and refresh
            // token are sent as they are, together with an empty username.
            if (LoginExpiry.isWxLoginExpired()) {
                redirectToLogin(context);
            } else {
                Logger.debug("AppAutoLogin-------------WXSure");
                String username = "";
                String openId = AppConfig.getWxOpenId();
                String refreshToken = SecurePrefs.getString2(BaseApplication.context(), "refresh_token");
                loginWithToken(context, username, openId, refreshToken);
            }
        }
    }

    private void loginWithToken(Context context, String username, String openId, String refreshToken) {
        if (null != loginHelper) {
            loginHelper.loginWithWeChat(context, "PLACEHOLDER_PASSWORD", "PLACEHOLDER_PASSWORD", username, openId, refreshToken);
        }
    }

    /**
     * Used only by the QQ getPlatformInfo call in loginByQq; of its four callbacks only onComplete
     * does anything, so an error or a cancel leaves the launch screen unchanged.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.debug("LoginActivity-----data = " + data);
            // Empty data, or data for any platform other than QQ, stores nothing and starts no
            // login.
            if (!ListUtils.isEmpty(data)) {
                if (platform == com.umeng.socialize.bean.SHARE_MEDIA.QQ) {
                    SecurePrefs.putString(BaseApplication.context(), "qq_openid", data.get("openid"));
                    SecurePrefs.putString(BaseApplication.context(), "qq_access_token", data.get("access_token"));
                    SecurePrefs.putString(BaseApplication.context(), "qq_expires_in", data.get("expires_in"));
                    // The profile name must be saved under nickname because loginWithQq rejects an
                    // empty nickname with onLoginError way 3.
                    SecurePrefs.putString(BaseApplication.context(), "nickname", data.get("name"));
                    if (null != loginHelper)
                        loginHelper.loginWithQq(context);
                }
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Throwable t) {
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    public void onLoginSuccess(Context context) {
        // Drops any pending retry timer so that a success is not followed by another login
        // attempt.
        Utils.unSubscribe(subscription);
        startSocketService(context);
    }

    @Override
    public void onLoginResult(Context context, ILoginResult result) {
        // LoginRequester calls this only for a password login whose state is "fail"; the result
        // type selects the message.
        int errorCode = result.getType();
        // Type 8 is shown with the resource string for a wrong username or password, formatted
        // with the attempts left. For example, if maxRetries were 5 and getRetry() returned 2, the
        // text would read 3.
        if (errorCode == 8) {
            if (context instanceof AppStart) {
                String errString = context.getString(R.string.http_response_user_pwd_error_login);
                int retry = result.getRetry();
                retry = AppConfig.maxRetries - retry;
                errString = String.format(errString, "" + retry);
                // The toast is skipped if the launch screen is already finishing, but the redirect
                // below still runs for every context.
                if (!((AppStart) context).isFinishing()) {
                    BaseActivity.showToast(errString);
                }
            }
            redirectToLogin(context);
        } else {
            // showErrorForCode reports whether it displayed a message for this code. If it did
            // not, the retry dialog path runs; if it did, only the redirect rule applies.
            boolean showed = BaseActivity.showErrorForCode(context, errorCode);
            if (!showed) {
                showRetryThenRedirect(context);
            } else {
                redirectIfNeeded(context);
            }
        }
    }

    @Override
    public void onLoginFailure(Context context, ILoginResult result) {
        boolean showed = BaseActivity.showErrorForCode(context, result.getType());
        if (!showed) {
            showRetryThenRedirect(context);
        } else {
            redirectIfNeeded(context);
        }
    }

    @Override
    public void onLoginError(Context context, int way) {
        switch (way) {
            case 2:
                if (context instanceof AppStart) {
                    AppStart appStart = (AppStart) context;
                    // On the launch screen the retry dialog is shown and, while online, the saved
                    // credentials are sent again after 2000 ms. The timer is bound to the
                    // activity's STOP event, so leaving the screen drops the retry. Each further
                    // error schedules another retry in the same way.
                    showRetryDialog(appStart);
                    if (NetworkUtils.isNetworkConnected()) {
                        Logger.debug("AppAutoLogin--mLogin Exception : retryWhen 2s later.");
                        subscription = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                                .compose(appStart.<Long>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.STOP))
                                .subscribe(new rx.functions.Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        String username = AppConfig.getUserName();
                                        String password = AppConfig.getPassword();
                                        loginWithAccount(context, username, password);
                                    }
                                });
                        // Returning skips the redirect, so the launch screen stays open for the
                        // scheduled retry.
                        return;
                    } else {
                        redirectToLogin(appStart);
                    }
                } else {
                    redirectIfNeeded(context);
                }
                break;
            case 3:
                // QQ and WeChat errors are never retried; they show a toast and redirect only when
                // redirectIfNeeded decides to.
                BaseActivity.makeResToast(context, R.string.login_failed_retry, R.drawable.ic_toast_failed);
                redirectIfNeeded(context);
                break;
            case 4:
                BaseActivity.makeResToast(context, R.string.login_failed_retry, R.drawable.ic_toast_failed);
                redirectIfNeeded(context);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the success path to a running socket connection; redirectToLogin and the retry dialog
     * are not involved here.
     */
    private void startSocketService(Context context) {
        boolean isServiceWorked = ServiceUtils.isServiceRunning(AppConfig.socketServiceName);
        Logger.debug("AppAutoLogin--startSocketService isServiceWorked=" + isServiceWorked + ",connect=" + SocketClient.isConnected());
        // Only on the launch screen with the service already running: if any activities remain,
        // they are all finished and the thread pauses 1000 ms. If none remain and no connection is
        // in progress, the service is marked destroyed and the socket reconnects, followed by a
        // 300 ms pause.
        if (context instanceof AppStart && isServiceWorked) {
            int size = ActivityStack.getInstance().getActivityCount();
            Logger.error("AppAutoLogin--startSocketService Activity size=" + size);
            if (size > 0) {
                ActivityStack.getInstance().finishAllActivities();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (!SocketClient.isConnecting()) {
                    SocketService.destroyed = true;
                    SocketClient.reconnect();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Logger.info("AppAutoLogin--startSocketService startService socketService ");
        }

        // From Android O (API 26) a stopped service must be started as a foreground service, while
        // a running one is marked alive and told to connect. Below O, startService is called every
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!ServiceUtils.isServiceRunning(AppConfig.socketServiceName)) {
                context.startForegroundService(new Intent(context, SocketService.class));
            } else {
                // Clears the destroyed flag that the launch-screen branch above may have set,
                // before connecting again.
                SocketService.destroyed = false;
                SocketClient.connect();
            }
        } else {
            context.startService(new Intent(context, SocketService.class));
        }
    }

    /**
     * Follows the same rule as redirectIfNeeded, except that on the launch screen the retry dialog
     * is shown before the redirect finishes the activity.
     */
    private void showRetryThenRedirect(Context context) {
        if (context instanceof AppStart) {
            AppStart appStart = (AppStart) context;
            showRetryDialog(appStart);
            redirectToLogin(context);
        } else {
            // Outside the launch screen the user stays where they are as long as a MainActivity
            // exists and is not finishing.
            Activity mainActivity = ActivityStack.findActivity(MainActivity.class);
            if (mainActivity == null || mainActivity.isFinishing()) {
                redirectToLogin(context);
            }
        }
    }

    private void redirectIfNeeded(Context context) {
        if (context instanceof AppStart) {
            redirectToLogin(context);
        } else {
            Activity mainActivity = ActivityStack.findActivity(MainActivity.class);
            if (mainActivity == null || mainActivity.isFinishing()) {
                redirectToLogin(context);
            }
        }
    }

    /**
     * From AppStart, opens LoginActivity and finishes the launch screen. From any other context,
     * the activity is started in a new task, which a non-activity context needs, and kept out of
     * recents. Every activity in ActivityStack is then finished.
     */
    public void redirectToLogin(Context context) {
        Logger.error("AppAutoLogin--redirectToLoginActivity");
        if (context instanceof AppStart) {
            context.startActivity(new Intent(context, LoginActivity.class));
            ((AppStart) context).finish();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The connectivity action string is used as both the extra key and its value.
            intent.putExtra(ConnectivityManager.CONNECTIVITY_ACTION,
                    ConnectivityManager.CONNECTIVITY_ACTION);
            context.startActivity(intent);
            ActivityStack.getInstance().finishAllActivities();
        }
    }

    /**
     * The dialog is built, and possibly shown, only while loginDialog is null. It shows only if
     * the activity is not finishing and has window focus. Once the field is set, later calls do
     * nothing until release() clears it.
     */
    public void showRetryDialog(final Activity activity) {
        if (loginDialog == null) {
            loginDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                    .title(R.string.connect_Timeout)
                    .content(R.string.login_failed_retry)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                            // Confirm stops a running socket service before opening the login
                            // screen and finishing the activity; cancel only finishes the
                            // activity.
                            if (ServiceUtils.isServiceRunning(AppConfig.socketServiceName)) {
                                activity.stopService(new Intent(activity, SocketService.class));
                            }
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                    })
                    .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                            activity.finish();
                        }
                    })
                    .build();
            if (!activity.isFinishing() && activity.hasWindowFocus()
                    && !loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    }

    /**
     * Call this when the owner is done. The retry timer is unsubscribed only while a requester is
     * still held, and the null requester afterwards turns every later login path into a no-op.
     */
    public void release() {
        if (loginHelper != null) {
            Utils.unSubscribe(subscription);
            loginHelper.cancel();
            loginHelper = null;
        }
        if (loginDialog != null) {
            if (loginDialog.isShowing())
                loginDialog.dismiss();
            loginDialog = null;
        }
        context = null;
    }
}
