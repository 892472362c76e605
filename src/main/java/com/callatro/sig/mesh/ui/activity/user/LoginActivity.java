/*
 * Runs the sign-in screen. It checks an account and password, or starts QQ or WeChat authorization
 * through the share SDK, then hands each attempt to a LoginRequester and shows a loading indicator
 * until a result arrives. Results come back two ways: through the LoginCallback methods below and
 * through rxManager bus events registered in onCreate. Each way hides the indicator and then shows
 * an error or opens MainActivity and finishes this screen. A pull bar slides a panel of extra
 * login options in and out over a fading layer, and the layer's tag carries the fade state between
 * toggles.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.login.LoginCallback;
import com.callatro.sig.mesh.login.LoginRequester;
import com.callatro.sig.mesh.receiver.NetworkHandle;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.meshhome.OfflineMainActivity;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;
import com.callatro.sig.mesh.widget.LoginEditText;
import com.callatro.sig.mesh.widget.SimpleTextWatcher;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;

import rx.functions.Action1;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Description:登录界面
 */

public class LoginActivity extends BaseActivity implements LoginCallback {

    @BindView(R.id.login_app_icon)
    ImageView appIcon;
    @BindView(R.id.account_edt)
    LoginAutoCompleteEdit accountEdt;
    @BindView(R.id.pwd_edt)
    LoginEditText pwdEdt;
    @BindView(R.id.forget_pwd_btn)
    TextView forgetPwdBtn;
    @BindView(R.id.cb_rememberPassword)
    AppCompatCheckBox cb_rememberPassword;
    @BindView(R.id.login_btn)
    TextView loginBtn;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.tool_bar_title)
    TextView toolBarTitle;

    @BindView(R.id.ib_login_wx)
    ImageView mIbLoginWx;
    @BindView(R.id.ib_login_qq)
    ImageView mImLoginQq;
    /**
     * The height of this options panel sets how far the pull bar travels in animateLoginIn and
     * animateLoginOut.
     */
    @BindView(R.id.ll_login_options)
    LinearLayout mLlLoginOptions;
    /**
     * The tag of this layer holds the animator's last animated value as a Float. UIClick reads it
     * back as the starting alpha, so a toggle that interrupts a running animation resumes from
     * where it stopped.
     */
    @BindView(R.id.ll_login_layer)
    View mLlLoginLayer;
    /**
     * A non-null tag on this bar means the last toggle slid the panel in, so the next click slides
     * it out.
     */
    @BindView(R.id.ll_login_pull)
    LinearLayout mLlLoginPull;

    /**
     * Created in initData, then cancelled and cleared in onDestroy. The login methods call it
     * without a null check, so they depend on initData having run first.
     */
    private LoginRequester loginPresenter;
    /**
     * Obtained in onCreate and released in onDestroy. The QQ and WeChat paths null-check it,
     * although loginWithWechat also calls UMShareAPI.get directly for deleteOauth.
     */
    private UMShareAPI shareApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If ActivityStack reports a LoginActivity that is not finishing, finishActivity is called
        // for this instance before it is pushed onto the stack.
        Activity loginActivity = ActivityStack.findActivity(LoginActivity.class);
        if (loginActivity != null && !loginActivity.isFinishing()) {
            ActivityStack.getInstance().finishActivity(this);
        }
        ActivityStack.getInstance().pushActivity(this);
        // The network receiver's disconnect handling runs here only while the receiver is not yet
        // initialized and a network is up. setInitFinished(true) then marks it done, so later
        // creations skip this block.
        if (BaseApplication.getInstance().getNetworkReceiver() != null
                && !BaseApplication.getInstance().getNetworkReceiver().isInitialized() && NetworkUtils.isNetworkAvailable()) {
            BaseApplication.getInstance().getNetworkReceiver().disConnectNetHandle(getApplicationContext());
            BaseApplication.getInstance().getNetworkReceiver().setInitFinished(true);
        }

        registerEventListeners();
        checkIntentExtras();

        shareApi = UMShareAPI.get(this);
    }

    /**
     * Shows at most one tip dialog. A non-empty "logout_force" extra takes priority over a
     * non-empty connectivity-action extra, and an intent with neither shows nothing.
     */
    private void checkIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("logout_force"))) {
                showTipDialog(R.string.socket_repeat_login);
            } else if (!TextUtils.isEmpty(intent.getStringExtra(ConnectivityManager.CONNECTIVITY_ACTION))) {
                showTipDialog(R.string.http_response_network_error);
            }
        }

    }

    /**
     * The dialog is built every time but shown only while the activity is not finishing. Its
     * single confirm button is the only action.
     */
    private void showTipDialog(@StringRes int msg) {
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content(msg)
                .positiveText(R.string.confirm)
                .build();
        if (!isFinishing()) {
            dialog.show();
        }

    }

    @Override
    protected void initViews() {
        RxViewActions.gone(mLlLoginLayer).call(false);

        // The saved username is always restored. The saved password is restored only when the
        // remember flag is set and the value is non-empty, and setClearText(true) is then applied
        // to the field.
        String userName = AppConfig.getUserName();
        String password = AppConfig.getPassword();
        if (!TextUtils.isEmpty(userName)) {
            accountEdt.setText(userName);
        }
        boolean isRemeberPsw = AppConfig.isRememberPassword();
        Logger.debug("LoginActivity--initView isRemeberPwd=" + isRemeberPsw);
        cb_rememberPassword.setChecked(isRemeberPsw);
        if (isRemeberPsw && !TextUtils.isEmpty(password)) {
            pwdEdt.setText(password);
            pwdEdt.setClearText(true);
        }

        // Toggling the box writes "Rememberpwd" right away, whether or not a login follows.
        cb_rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug("LoginActivity--setOnCheckedChangeListener isChecked=" + isChecked);
                SecurePrefs.putBoolean(BaseApplication.context(), "Rememberpwd", isChecked);
            }
        });

        // Any edit to the account clears the password and its clear-text state. The watcher is
        // attached only after the saved values are filled in above, so restoring the username does
        // not wipe the restored password. The setText in onActivityResult does trigger it.
        accountEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEdt.setText("");
                pwdEdt.setClearText(false);
            }
        });

        //登录按钮
        RxViewActions.clicks(loginBtn).throttleFirst(3L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // validateInput shows its own message for each failed check, so a false result
                // only skips the request.
                if (validateInput()) {
                    loginWithAccount();
                }
            }
        });

        // As with the login button, throttleFirst passes only the first click in each 3-second
        // window, so a double tap starts a single authorization.
        RxViewActions.clicks(mImLoginQq).throttleFirst(3L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                loginWithQq();
            }
        });
        RxViewActions.clicks(mIbLoginWx).throttleFirst(3L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                loginWithWechat();
            }
        });
    }

    @Override
    protected void initData() {
        // The requester receives this activity as the LoginCallback whose methods below take its
        // results.
        loginPresenter = new LoginRequester(this);
        // "logout" stays true until a login-success event with a result type of 0 clears it.
        SecurePrefs.putBoolean(BaseApplication.context(), "logout", true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no network, the shared NetworkHandle login flag is cleared on every start, not only
        // the first one.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkHandle.getInstance().isLogin = false;
        }
        // The QQ button's visibility is set from DeviceUtil.isChineseRegion() each time the screen
        // starts.
        RxViewActions.gone(mImLoginQq).call(DeviceUtil.isChineseRegion());
    }

    @Override
    public void onBackPressed() {
        // Removes this activity from ActivityStack before the default back handling runs.
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Loading is hidden first. The requester is then cancelled and dropped, and the share SDK
        // instance released, all before the superclass teardown.
        hideLoading();
        if (loginPresenter != null) {
            loginPresenter.cancel();
            loginPresenter = null;
        }
        if (shareApi != null) {
            shareApi.release();
            shareApi = null;
        }

        super.onDestroy();
    }

    private void registerEventListeners() {

        rxManager.on("event_login_success", new Action1<Integer>() {
            @Override
            public void call(Integer resultType) {
                // Each bus handler checks isFinishing, so a screen that is already closing ignores
                // late events.
                if (!isFinishing()) {
                    hideLoading();
                    // Only a result type of 0 opens MainActivity; any other value is shown as a
                    // retryable failure.
                    if (resultType == 0) {
                        SecurePrefs.putBoolean(BaseApplication.context(), "logout", false);
                        SecurePrefs.putBoolean(BaseApplication.context(), "show_customer_service_menu", true);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        ActivityStack.getInstance().finishActivity(LoginActivity.this);
                    } else {
                        showError(R.string.login_failed_retry, R.drawable.ic_toast_failed);
                    }
                }
            }
        });

        rxManager.on("event_login_failed", new Action1<Integer>() {
            @Override
            public void call(Integer errorCode) {
                if (!isFinishing()) {
                    hideLoading();
                    if (errorCode == 2) {
                        showError(R.string.socket_login_invalid, R.drawable.ic_toast_failed);
                    } else if (errorCode == -999) {
                        showError(R.string.socket_netwrork_connect_timeout_error, R.drawable.ic_toast_failed);
                    } else {
                        showError(R.string.login_failed_retry, R.drawable.ic_toast_failed);
                    }
                }
            }
        });

        rxManager.on("event_netword_disconnet", new Action1<Integer>() {
            @Override
            public void call(Integer payload) {
                // The payload is not read. A disconnect only clears the shared login flag.
                if (!isFinishing()) {
                    NetworkHandle.getInstance().isLogin = false;
                }
            }
        });
        rxManager.on("test_account_max", new Action1<Integer>() {
            @Override
            public void call(Integer payload) {
                // Hitting the test-account limit also stops SocketService, which
                // checkSocketService may have started.
                if (!isFinishing()) {
                    hideLoading();
                    stopService(new Intent(LoginActivity.this, SocketService.class));
                    showToastRes(R.string.test_account_max);
                }
            }
        });
        rxManager.on("wx_get_code_success", new Action1<String>() {
            @Override
            public void call(String codeJson) {
                if (!isFinishing()) {
                    String code = SecurePrefs.getStringWithDefault(BaseApplication.context(), "code", "");
                    loginWithThirdParty(code, "", "");
                }
            }
        });
    }

    @OnClick({R.id.forget_pwd_btn, R.id.register_btn, R.id.ll_login_pull, R.id.ll_login_layer})
    public void UIClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                //open the register activity
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                // Request code 88 is matched in onActivityResult to prefill the account with the
                // newly registered username.
                startActivityForResult(registerIntent, 88);
                break;
            case R.id.forget_pwd_btn:
                Intent intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_login_pull:
            case R.id.ll_login_layer:
                mLlLoginPull.animate().cancel();
                mLlLoginLayer.animate().cancel();

                // Example: with no Float tag on the layer, alpha is 1 and the duration is 360 ms.
                // A tag of 0.25 left by an interrupted animation gives 90 ms.
                int height = mLlLoginOptions.getHeight();
                float alpha = 1f;
                if (mLlLoginLayer.getTag() != null && mLlLoginLayer.getTag() instanceof Float) {
                    alpha = (float) mLlLoginLayer.getTag();
                }
                int duration = (int) (alpha * 360);
                // Both animators were cancelled above, so the layer tag already holds the
                // interrupted value before the new direction starts.
                if (mLlLoginPull.getTag() != null) {

                    mLlLoginPull.setTag(null);
                    animateLoginOut(height, alpha, duration);
                } else {
                    mLlLoginPull.setTag(true);
                    animateLoginIn(height, alpha, duration);
                }
                break;
        }
    }


    private void checkSocketService() {

        // Only when the service is both running and connected does this method hide loading and
        // open MainActivity. Otherwise it only starts the service, and opening MainActivity is
        // left to the "event_login_success" handler.
        if (ServiceUtils.isServiceRunning(AppConfig.socketServiceClassName) && SocketClient.isConnected()) {
            hideLoading();
            Logger.info("ipc socket Service is Worked");
            SecurePrefs.putBoolean(BaseApplication.context(), "show_customer_service_menu", true);
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            ActivityStack.getInstance().finishActivity(LoginActivity.this);
        } else {
            Logger.error("ipc socket Service is not Worked");
            // On API 26 and later, the service is started as a foreground service only when it is
            // not already running. On older versions, startService is called regardless, which for
            // a running service just delivers another start command.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!ServiceUtils.isServiceRunning(AppConfig.socketServiceClassName)) {
                    Intent startIntent = new Intent(this, SocketService.class);
                    startForegroundService(startIntent);
                }
            } else {
                Intent startIntent = new Intent(this, SocketService.class);
                startService(startIntent);
            }

        }

    }

    /**
     * The install check comes before the network check. deleteOauth drops any cached WeChat
     * authorization before getPlatformInfo asks for a new one, and both calls report to
     * authListener.
     */
    private void loginWithWechat() {
        if (shareApi != null && !shareApi.isInstall(this, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)) {
            showError(R.string.tip_no_wechat, R.drawable.ic_toast_failed);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showError(R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
        } else {
            //清除缓存获取新的授权
            UMShareAPI.get(LoginActivity.this).deleteOauth(this, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, authListener);

            if (shareApi != null) {
                shareApi.getPlatformInfo(this, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, authListener);
            }

        }
    }

    /**
     * One listener serves both QQ and WeChat, branching on the platform that completed.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        }


        @Override
        public void onComplete(final com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.debug("LoginActivity-----data = " + (data == null ? null : data.keySet()));
            // A completion with null or empty data is dropped without a message, and the loading
            // indicator was never shown for it.
            if (ListUtils.isEmpty(data)) {
                return;
            }

            // For QQ, the results are only written to preferences. loginWithQqToken passes no
            // values, so these stored entries are the only way the QQ result leaves this listener.
            if (platform == com.umeng.socialize.bean.SHARE_MEDIA.QQ) {
                String openId = data.get("openid");
                String accessToken = data.get("access_token");
                String expirestion = data.get("expires_in");
                String nickname = data.get("name");

                SecurePrefs.putString(BaseApplication.context(), "qq_openid", openId);
                SecurePrefs.putString(BaseApplication.context(), "qq_access_token", accessToken);
                SecurePrefs.putString(BaseApplication.context(), "qq_expires_in", expirestion);
                SecurePrefs.putString(BaseApplication.context(), "nickname", nickname);

                loginWithQqToken();

            } else if (platform == com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN) {
                Logger.debug("LoginActivity-----weixin = ");

                String openId = data.get("openid");
                String accessToken = data.get("access_token");
                String refreshToken = data.get("refreshToken");

                SecurePrefs.putString(BaseApplication.context(), "wx_openid", openId);
                SecurePrefs.putString(BaseApplication.context(), "wx_access_token", accessToken);
                SecurePrefs.putString(BaseApplication.context(), "refresh_token", refreshToken);

                loginWithThirdParty("", data.get("openid"), data.get("refreshToken"));
                Logger.debug("weixing");
            }

        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels only show a toast. The loading indicator is shown only after a
            // successful completion, so nothing needs hiding here.
            makeToast(getString(R.string.qq_login_authorize_error), R.drawable.ic_toast_notice);
            Logger.error(t, "LoginActivity-----action = " + action);
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform, int action) {
            makeToast(getString(R.string.qq_login_authorize_cancel), R.drawable.ic_toast_notice);
        }
    };


    private void loginWithThirdParty(String code, String openId, String refreshToken) {
        // Both WeChat routes end here, the authListener result and the "wx_get_code_success"
        // event. The loading indicator stays up until a callback or bus event hides it.
        showLoading();
        loginPresenter.loginWithWeChat(this, "your_app_key", "your_app_key", code, openId, refreshToken);
    }

    /**
     * Same order of checks as loginWithWechat, but no deleteOauth call comes before
     * getPlatformInfo.
     */
    private void loginWithQq() {
        if (shareApi != null && !shareApi.isInstall(this, com.umeng.socialize.bean.SHARE_MEDIA.QQ)) {
            showError(R.string.tip_no_qq, R.drawable.ic_toast_failed);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showError(R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
        } else {
            if (shareApi != null) {
                shareApi.getPlatformInfo(this, com.umeng.socialize.bean.SHARE_MEDIA.QQ, authListener);
            }
        }

    }

    private void loginWithQqToken() {
        showLoading();
        loginPresenter.loginWithQq(this);
    }

    private void loginWithAccount() {

        // Both fields are trimmed the same way validateInput trimmed them before letting this run.
        String userName = accountEdt.getText().toString().trim();
        String password = pwdEdt.getText().toString().trim();
        showLoading();
        loginPresenter.loginWithUsername(this, userName, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the share SDK first, so it can finish an authorization it
        // launched, before the registration result is checked.
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }

        // Only request 88 with extras fills the account. The stored "Password" preference and the
        // password field are both cleared, so the old password is not offered for the new account.
        if (requestCode == 88 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String username = bundle.getString("username");
                accountEdt.setText(username);
                SecurePrefs.putString(BaseApplication.context(), "Password", "");
                pwdEdt.setText("");
                makeToast(getString(R.string.register_success), R.drawable.ic_toast_success);
            }
        }
    }

    private boolean validateInput() {
        boolean isInputCorrect = false;
        if (!NetworkUtils.isNetworkAvailable()) {

            // Offline, no request is made in either branch. A ready cache offers the offline-mode
            // dialog, and otherwise a disconnect error is shown, so the method returns false.
            if (AppState.isCacheReady()) {
                showOfflineModeDialog();
            } else {
                showError(R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
            }
        } else {

            // Checks run in order and stop at the first failure: empty account, account format,
            // empty password, password format. The empty-password check uses getTextString(),
            // while the format check uses the trimmed text.
            if (accountEdt.length() == 0) {
                accountEdt.setError(getString(R.string.account_login_desc));
                accountEdt.requestFocus();
            } else {
                String username = accountEdt.getText().toString().trim();
                String password = pwdEdt.getText().toString().trim();

                if (!StringUtils.isAccount(username)) {
                    makeToast(getString(R.string.account_format_error), R.drawable.ic_toast_notice);
                    accountEdt.requestFocus();
                } else if (pwdEdt.getTextString().length() == 0) {
                    pwdEdt.setError(getString(R.string.account_pw_desc));
                    pwdEdt.requestFocus();
                } else if (!StringUtils.isPassword(password)) {
                    makeToast(getString(R.string.password_format_error), R.drawable.ic_toast_notice);
                    pwdEdt.requestFocus();
                } else {
                    isInputCorrect = true;
                }
            }

        }

        return isInputCorrect;
    }

    /**
     * The positive button opens OfflineMainActivity without finishing this screen. The negative
     * button only dismisses the dialog.
     */
    private void showOfflineModeDialog() {
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content("检测到手机没有网络，是否进入离线模式（离线模式只有控制功能）")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        startActivity(new Intent(LoginActivity.this, OfflineMainActivity.class));
                    }
                }).build();

        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onLoginSuccess(Context context) {
        Logger.tag("LoginActivity").debug("Login CallBack loginSuccess");

        // A successful login does not open MainActivity directly. It first goes through the
        // service and connection check.
        checkSocketService();
    }

    @Override
    public void onLoginResult(Context context, ILoginResult result) {
        hideLoading();

        // Example: if AppConfig.maxRetries were 5 and the result reported retry 2, the toast would
        // show 3 remaining attempts. A retry of 0 or less falls to the type-based error instead.
        int errorCode = result.getType();
        int retry = result.getRetry();
        if (retry > 0) {
            int retries = AppConfig.maxRetries - retry;
            makeToast(String.format(getString(R.string.http_response_user_pwd_error_login), retries + ""), R.drawable.ic_toast_failed);
        } else if (!showError(errorCode)) {
            showError(R.string.login_failed_retry, R.drawable.ic_toast_failed);
        }
    }

    @Override
    public void onLoginFailure(Context context, ILoginResult result) {
        hideLoading();
        // If showError cannot map the result type and returns false, the generic retry message is
        // shown.
        if (!showError(result.getType())) {
            showError(R.string.login_failed_retry, R.drawable.ic_toast_failed);
        }
    }

    @Override
    public void onLoginError(Context context, int errorCode) {
        // The error code is not read. Every error shows the generic retry message.
        hideLoading();
        showError(R.string.login_failed_retry, R.drawable.ic_toast_failed);
    }

    /**
     * 启动登录界面
     *
     * @param context 上下文
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, and the
        // screen is kept out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The login screen is requested before finishAllActivities runs, so the app is not left
        // without a screen to show.
        context.startActivity(intent);

        // 销毁其他所有的Activity
        ActivityStack.getInstance().finishAllActivities();
    }

    /**
     * Slides the pull bar to translationY 0 and fades the layer to alpha 1, making it visible as
     * the fade starts. The animated value at cancel or end is stored as the layer tag for the next
     * toggle.
     */
    private void animateLoginIn(int height, float alpha, int duration) {
        mLlLoginPull.animate().translationYBy(height * alpha).translationY(0f).setDuration(duration).start();
        mLlLoginLayer.animate().alphaBy(1 - alpha).alpha(1f).
                setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mLlLoginLayer != null) {
                    mLlLoginLayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    Object tag = ((ValueAnimator) animation).getAnimatedValue();
                    if (tag != null && mLlLoginLayer != null) {
                        mLlLoginLayer.setTag(tag);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    Object tag = ((ValueAnimator) animation).getAnimatedValue();
                    if (tag != null && mLlLoginLayer != null) {
                        mLlLoginLayer.setTag(tag);
                    }
                }
            }
        }).start();
    }

    private void animateLoginOut(int height, float alpha, int duration) {
        // Slides the pull bar down to translationY equal to the panel height and fades the layer
        // to 0. The layer's animated value is saved as on the way in, and the layer becomes GONE
        // only when the fade ends, not when it is cancelled.
        mLlLoginPull.animate().translationYBy(height - height * alpha).translationY(height).setDuration(duration).start();
        mLlLoginLayer.animate().alphaBy(alpha).alpha(0f).
                setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    Object tag = ((ValueAnimator) animation).getAnimatedValue();
                    if (tag != null && mLlLoginLayer != null) {
                        mLlLoginLayer.setTag(tag);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    Object tag = ((ValueAnimator) animation).getAnimatedValue();
                    if (tag != null && mLlLoginLayer != null) {
                        mLlLoginLayer.setTag(tag);
                    }
                }

                if (mLlLoginLayer != null) {
                    mLlLoginLayer.setVisibility(View.GONE);
                }
            }
        }).start();
    }
}
