/*
 * Serves as the base for the app's screens. onCreate builds a title-less window with a transparent
 * status bar, inflates the subclass layout, binds views with ButterKnife, and then calls initViews
 * and initData in that order. The class also offers one shared progress HUD, a single restartable
 * countdown timer, and toasts for server result codes. onDestroy tears these down in turn: the
 * HUD, the timer, each subscription in the shared RxManager, the view bindings and the share API
 * handle. When BaseApplication.appFlag is -1 at creation, the activity relaunches AppStart and
 * kills its own process.
 */
package com.callatro.sig.mesh.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import rx.Observable;
import rx.Subscription;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.rx.RxManager;
import com.callatro.sig.mesh.base.rx.SubscriptionUtils;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.ui.activity.main.AppStart;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ToastUtils;
import com.callatro.sig.mesh.widget.kprogresshud.ProgressHud;
import com.umeng.socialize.UMShareAPI;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends com.trello.rxlifecycle.components.support.RxAppCompatActivity {

    /**
     * Returning 0 stops onCreate right after the window feature is set: there is no content view
     * and no binding, and neither initViews nor initData runs.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Runs after initViews, so the views are bound and set up by then.
     */
    protected abstract void initData();

    public RxManager lifecycle;
    /**
     * All four names point to the one RxManager made in onCreate, so unsubscribeAll through any of
     * them also clears subscriptions added through the others.
     */
    public RxManager rxManager, eventBus, eventManager;
    private Unbinder unbinder;
    /**
     * One HUD per activity, built lazily by whichever show method runs first. Its label and cancel
     * setting stay until hideLoading drops it.
     */
    private ProgressHud progressHud = null;

    /**
     * Holds the handle of the pending countdown timer, and each startCountdown replaces it.
     */
    Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout check, so even an activity with layout 0 has a RxManager for
        // onDestroy to clear.
        lifecycle = rxManager = eventBus = eventManager = new RxManager();

        // Window features must be requested before setContentView, so this step comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = getLayoutId();
        if (0 == layoutId) {
            return;
        }
        if (BaseApplication.appFlag == -1) {
            restartToStart();
        }
        setTransparentStatusBar();
        setContentView(layoutId);
        unbinder = ButterKnife.bind(this);

        initViews();
        initData();
    }

    /**
     * Starts AppStart in a new, cleared task and finishes the top tracked activity. It then stops
     * the socket heartbeat and flags the socket service as closing before stopping it. Killing the
     * process comes last, since nothing after killProcess runs.
     */
    protected void restartToStart() {
        Intent intent = new Intent(this, AppStart.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ActivityStack.getInstance().finishTopActivity();
        SocketClient.stopHeartBeat();
        BaseApplication.getInstance().setCloseSocketService(true);
        BaseApplication.context().stopService(new Intent(BaseApplication.context(), SocketService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 设置状态栏透明化
     */
    public void setTransparentStatusBar() {
        // From Lollipop on, the status bar gets a transparent colour and content is laid out full
        // screen under it; the layout flags are ORed into the existing visibility flags so none
        // are lost. KitKat only gets a translucent status bar, and older versions are left alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int flagFull = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | flagFull);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Shows a cancellable HUD unless the activity is finishing or, from API 17 where isDestroyed
     * exists, destroyed. A HUD that is already showing is not shown again.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (progressHud == null) {
            progressHud = ProgressHud.create(this)
                    .setStyle(51)
                    .setDimAmount(0.5f)
                    .setCancellable(true);
        }

        if (!isFinishing()) {
            if (null != progressHud && !progressHud.isShowing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    progressHud.show();
                }
            }
        }
    }

    /**
     * The label and the non-cancellable setting take effect only when this call creates the HUD.
     * If an earlier call built one that hideLoading has not cleared, the message is ignored.
     */
    public void showLoadingWithMessage(String message) {
        if (isFinishing()) {
            return;
        }

        if (progressHud == null) {
            progressHud = ProgressHud.create(this)
                    .setStyle(51)
                    .setDimAmount(0.5f)
                    .setLabel(message)
                    .setCancellable(false);
        }

        if (!isFinishing()) {
            if (null != progressHud && !progressHud.isShowing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    progressHud.show();
                }
            }
        }
    }

    /**
     * @param cancelable 是否可以手动取消
     */
    public void showLoadingCancelable(boolean cancelable) {
        // As with the other show methods, cancelable applies only when the HUD is created here.
        if (isFinishing()) {
            return;
        }

        if (progressHud == null) {
            progressHud = ProgressHud.create(this)
                    .setStyle(51)
                    .setDimAmount(0.5f)
                    .setCancellable(cancelable);
        }

        if (!isFinishing()) {
            if (null != progressHud && !progressHud.isShowing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    progressHud.show();
                }
            }
        }
    }

    /**
     * 隐藏菊花
     */
    public void hideLoading() {
        // Does nothing while the activity is finishing and leaves the HUD for onDestroy. After a
        // dismiss the field is nulled, so the next show builds a new HUD with its own settings. On
        // API 17 and up, a destroyed activity's HUD is nulled without a dismiss.
        if (isFinishing()) {
            return;
        }
        if (null != progressHud && progressHud.isShowing()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                progressHud.dismiss();
            } else {
                if (!isDestroyed()) {
                    progressHud.dismiss();
                }
            }
            progressHud = null;
        }
    }

    /**
     * 开启一个定时器，单位：秒；
     * 多次调用会重新开始计时，到时后把 value 回调给 callback；
     *
     * @param seconds
     */
    public void startCountdown(int seconds, final int value, final IntCallback callback) {
        // Cancelling first keeps at most one timer pending. For example, startCountdown(30, 5, cb)
        // followed ten seconds later by startCountdown(30, 7, cb) delivers only 7, thirty seconds
        // after the second call.
        unsubscribeTimer();

        // The timer fires on the main thread, and its stream ends at the activity's DESTROY event.
        subscription = Observable.timer(seconds, TimeUnit.SECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)) // 接受Destroy事件时，停止
                .subscribe(aLong -> {
                    // The callback receives the stored value rather than the timer's tick; with a
                    // null callback the timer just expires.
                    if (callback != null) {
                        callback.onResult(value);
                    }
                });
    }

    /**
     * Passes the current handle to cancelSubscription, which hands it to
     * SubscriptionUtils.unsubscribe.
     */
    public void unsubscribeTimer() {
        cancelSubscription(subscription);
    }

    /**
     * 请求超时 code = -999
     *
     * @param code
     * @return
     */
    public boolean isTimeoutError(int code) {
        // Hides the HUD and cancels the countdown for every code, not only timeouts. For -999 it
        // also shows the timeout toast and returns true.
        hideLoading();
        unsubscribeTimer();

        if (code == -999) {
            showToastRes(R.string.request_timeout);
            return true;
        }
        return false;
    }

    public boolean showError(int code) {
        // Returns true when the code has a mapped message, which is then shown as a toast.
        return showErrorForCode(this, code);
    }

    public void showError(@StringRes int msgRes, @DrawableRes int iconRes) {
        // Shows the string resource with the given icon as a custom toast.
        makeResToast(this, msgRes, iconRes);
    }

    /**
     * Maps a server result code to a localized string, shows it with the failed icon and returns
     * true. Codes without a case, such as 1 or 70, show nothing and return false. Several codes
     * share one string, for example 32 and 34, 40 and 48, or 60, 69 and 75, and every mapped code,
     * 0 included, uses the same icon. The context only looks up strings, and the toast itself goes
     * through ToastUtils.
     */
    public static boolean showErrorForCode(Context context, int code) {
        String error = "";

        switch (code) {
            case 0: {
                error = context.getString(R.string.success_desc);
                break;
            }
            case 2: {//登录失效
                error = context.getString(R.string.http_response_login_invaild);
                break;
            }
            case 3: {
                error = context.getString(R.string.no_data);
                break;
            }
            case 4: {//用户不存在
                error = context.getString(R.string.http_response_user_invaild);
                break;
            }
            case 5: {//用户已退出
                error = context.getString(R.string.http_response_user_exit);
                break;
            }
            case 6: {
                error = context.getString(R.string.http_response_user_empty);
                break;
            }
            case 7: {//password_format_error
                error = context.getString(R.string.password_format_error);
                break;
            }
            case 8: {//用户名或密码错误
                error = context.getString(R.string.http_response_user_pwd_error);
                break;
            }
            case 9: {//邮箱不存在或格式不正确
                error = context.getString(R.string.http_response_email_invaild);
                break;
            }
            case 10: {//邮箱不存在
                error = context.getString(R.string.http_response_email_no_exist);
                break;
            }
            case 11: {//激活码创建失败
                error = context.getString(R.string.http_response_code_create_fail);
                break;
            }
            case 12: {//明文验证码错误
                error = context.getString(R.string.http_response_code_invaild);
                break;
            }
            case 13: {//密文已过期
                error = context.getString(R.string.http_response_code_error);
                break;
            }
            case 14: {//camera_uid_invaild
                error = context.getString(R.string.http_response_camera_uid_invaild);
                break;
            }

            case 32: {//账号已被锁定，请在[x]分钟后重试
                error = context.getString(R.string.http_response_account_lock_timeout);
                break;
            }
            case 33: {//用户邮箱未激活！
                error = context.getString(R.string.http_response_email_no_check);
                break;
            }
            case 34: {//账号已被锁定
                error = context.getString(R.string.http_response_account_lock_timeout);
                break;
            }
            case 38: {//账号绑定或解绑方法标识为空
                error = context.getString(R.string.http_response_reg_method_empty);
                break;
            }
            case 39: {//账号绑定或解绑方法标识不存在
                error = context.getString(R.string.http_response_reg_method_invalid);
                break;
            }
            case 40: {//手机账号已被绑定
                error = context.getString(R.string.http_response_mobile_already_bind);
                break;
            }
            case 41: {//邮箱账号已被绑定
                error = context.getString(R.string.http_response_email_already_bind);
                break;
            }
            case 42: {
                error = context.getString(R.string.http_response_reset_non_execute);
                break;
            }
            case 43: {//账号重置方法标识为空
                error = context.getString(R.string.http_response_reset_method_empty);
                break;
            }
            case 44: {//账号重置方法标识错误
                error = context.getString(R.string.http_response_reset_method_invalid);
                break;
            }
            case 45: {//邮件基础验证码错误或已过期
                error = context.getString(R.string.http_response_secret_invalid);
                break;
            }
            case 46: {//二次验证码为空
                error = context.getString(R.string.http_response_secret_empty);
                break;
            }
            case 47: {//二次验证码错误
                error = context.getString(R.string.http_response_secret_error);
                break;
            }
            case 48: {//新手机账号已被绑定
                error = context.getString(R.string.http_response_mobile_already_bind);
                break;
            }
            case 49: {//新手机号码不能与原手机号码相同
                error = context.getString(R.string.http_response_mobile_cant_equal);
                break;
            }
            case 50: {//新邮箱账号已被绑定
                error = context.getString(R.string.http_response_email_already_bind);
                break;
            }
            case 51: {//新邮箱不能与原邮箱相同
                error = context.getString(R.string.http_response_email_cant_equal);
                break;
            }
            case 53: {//短信验证码方式对应的手机号码为空
                error = context.getString(R.string.http_response_sms_mobile_empty);
                break;
            }
            case 54: {//短信验证码方式的手机号码不存在或不合法
                error = context.getString(R.string.http_response_sms_mobile_invalid);
                break;
            }
            case 55: {//短信验证码方式为空
                error = context.getString(R.string.http_response_sms_type_empty);
                break;
            }
            case 56: {//短信验证码验证方式不存在或不合法
                error = context.getString(R.string.http_response_sms_type_invalid);
                break;
            }
            case 57: {
                error = context.getString(R.string.http_response_sms_code_invalid);
                break;
            }
            case 58: {//短信验证码为空
                error = context.getString(R.string.http_response_sms_code_empty);
                break;
            }
            case 59: {//短信验证码错误
                error = context.getString(R.string.http_response_sms_code_error);
                break;
            }
            case 60: {//验证成功
                error = context.getString(R.string.http_response_sms_code_success);
                break;
            }
            case 61: {
                error = context.getString(R.string.http_response_email_body_empty);
                break;
            }
            case 62: {//邮件验证码的收件人邮箱不存在或不合法
                error = context.getString(R.string.http_response_email_name_invalid);
                break;
            }
            case 63: {//邮件验证码的内容为空
                error = context.getString(R.string.http_response_email_type_empty);
                break;
            }
            case 64: {//邮件内容标识不存在或不合法
                error = context.getString(R.string.http_response_email_type_invalid);
                break;
            }
            case 65: {//邮件内容格式为空
                error = context.getString(R.string.http_response_email_body_empty);
                break;
            }
            case 66: {
                error = context.getString(R.string.http_response_email_code_invalid);
                break;
            }
            case 67: {//邮箱验证码为空
                error = context.getString(R.string.http_response_email_code_empty);
                break;
            }
            case 68: {//邮箱验证码错误
                error = context.getString(R.string.http_response_email_code_error);
                break;
            }
            case 69: {//验证成功
                error = context.getString(R.string.http_response_sms_code_success);
                break;
            }
            case 71: {//安全验证码类型为空
                error = context.getString(R.string.http_response_safe_code_type_empty);
                break;
            }
            case 72: {
                error = context.getString(R.string.http_response_code_invaild);
                break;
            }
            case 73: {//安全验证码为空
                error = context.getString(R.string.http_response_safe_code_empty);
                break;
            }
            case 74: {//安全验证码错误
                error = context.getString(R.string.http_response_safe_code_error);
                break;
            }
            case 75: {//验证成功
                error = context.getString(R.string.http_response_sms_code_success);
                break;
            }
            case 80: {//第三方微信或qq登录失败
                error = context.getString(R.string.three_party_login_fail);
                break;
            }
            case 81: {//第三方qq注册时用户昵称为空
                error = context.getString(R.string.three_party_nickname_empty);
                break;
            }
            case 82: {//第三方微信或qq登录时openid为空
                error = context.getString(R.string.three_party_openid_empty);
                break;
            }
            case 83: {//微信刷新token时缺少refresh_token参数
                error = context.getString(R.string.wx_refresh_token_empty);
                break;
            }
            case 84: {//wx_auth_fail
                // Besides picking the message, this case clears the saved "code" value in
                // SecurePrefs.
                SecurePrefs.putString(BaseApplication.context(), "code", "");
                error = context.getString(R.string.wx_auth_fail);
                break;
            }
            case 785: {//局域网摄像机设备网络断开连接
                error = context.getString(R.string.camera_netwrok_disconnect);
                break;
            }
            default: {
                // Unmapped codes leave error empty, so no toast appears and false is returned.
                break;
            }
        }

        if (!TextUtils.isEmpty(error)) {
            makeToast(error, R.drawable.ic_toast_failed);
            return true;
        }

        return false;
    }


    /**
     * 显示Toast提示，传入资源ID
     *
     * @param resId
     */
    public void showToastRes(int resId) {
        // Looks up the resource string and shows it through ToastUtils.
        ToastUtils.showToast(resId);
    }

    /**
     * 显示Toast提示，传入文本提示
     *
     * @param text
     */
    public static void showToast(String text) {
        // Static, so callers without an activity instance can use it.
        ToastUtils.showToast(text);
    }

    public static Toast makeToast(String desc, @DrawableRes int imgId) {
        // Returns the Toast that ToastUtils built with the given icon.
        return ToastUtils.showCustomToast(desc, imgId);
    }

    public static Toast makeResToast(Context context, @StringRes int descResId, @DrawableRes int imgId) {
        return ToastUtils.showCustomToast(context.getString(descResId), imgId);
    }

    /**
     * Works like makeResToast but resolves the string from this activity.
     */
    public Toast makeResToastInstance(@StringRes int descResId, @DrawableRes int imgId) {
        return ToastUtils.showCustomToast(getString(descResId), imgId);
    }
    /**
     * Hands `s` to SubscriptionUtils.unsubscribe.
     */
    public void cancelSubscription(Subscription s) {
        SubscriptionUtils.unsubscribe(s);
    }

    /**
     * Has the same effect as cancelSubscription.
     */
    public void unsubscribe(Subscription s) {
        SubscriptionUtils.unsubscribe(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideLoading() returns early while the activity is finishing, so a HUD still showing is
        // dismissed here before its window goes.
        if (null != progressHud) {
            progressHud.dismiss();
        }

        // Cancels a countdown that is still pending; the DESTROY binding would also end it.
        cancelSubscription(subscription);

        if (lifecycle != null) {
            // Ends every subscription added to the shared RxManager through any of its four names.
            lifecycle.unsubscribeAll();
        }

        // The unbinder is null when getLayoutId returned 0, because binding never happened.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Releases this activity from UMShareAPI.
        UMShareAPI.get(this).release();
    }
}
