/*
 * Settings screen for the signed-in user: it links to password change and mobile or email binding,
 * clears the image cache and logs out. Which rows appear depends on the login being third-party, a
 * stored mobile number and the device region; initData decides this once and onStart again each
 * time from secure preferences. Logout starts either from a confirmation dialog or from the
 * "event_logout_success" event registered in onStart. Both paths end in logout, which resets
 * stored flags and opens LoginActivity. It then calls ActivityStack's finishAllActivities and, for
 * login_way 3 or 4, revokes the QQ or WeChat authorization through UMShareAPI.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.image.loader.ImageLoaderManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserSettingActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.user_set_pwd_layout)
    RelativeLayout layoutPwd;
    @BindView(R.id.user_set_mobile_tv)
    TextView tvMobile;
    @BindView(R.id.user_set_email_tv)
    TextView tvEmail;
    @BindView(R.id.user_set_clear_cache_tv)
    TextView tvClearCache;
    @BindView(R.id.user_set_logout_tv)
    TextView tvLogOut;
    @BindView(R.id.user_set_clear_cache_layout)
    RelativeLayout layoutClearCache;
    @BindView(R.id.user_set_email_layout)
    RelativeLayout layoutEmail;
    @BindView(R.id.user_set_mobile_layout)
    RelativeLayout layoutMobile;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.layout_line)
    LinearLayout layout_line;


    /**
     * Passed to deleteOauth during logout. Every callback is empty, so the outcome of revoking the
     * authorization is ignored.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.new_app_setting));

        Logger.debug("isSupportGs ----> " + AppConfig.isSupportGoogleService());

        // While a monkey test drives the app, the logout entry gets gone(...).call(false).
        // initData makes the same call for rows that third-party accounts don't use.
        if (ActivityManager.isUserAMonkey()) {
            RxViewActions.gone(tvLogOut).call(false);
        }
    }

    @Override
    protected void initData() {
        // For third-party accounts, the password, mobile and email rows, both dividers and the
        // divider layout all get call(false). onStart skips its row logic for such accounts, so
        // this setting stays in place.
        if (AppConfig.isThirdPartyLogin()) {
            RxViewActions.gone(layoutPwd).call(false);
            RxViewActions.gone(layoutMobile).call(false);
            RxViewActions.gone(layoutEmail).call(false);
            RxViewActions.gone(line1).call(false);
            RxViewActions.gone(line2).call(false);
            RxViewActions.gone(layout_line).call(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Event listeners are registered through rxManager on every onStart. The cache text and
        // the stored email and mobile are read again each time, so values changed on screens
        // opened from here appear on return.
        registerEventListeners();
        tvClearCache.setText(ImageLoaderManager.getInstance().getCachePath(this));
        String email = SecurePrefs.getStringWithDefault(BaseApplication.context(), "email", "");
        String mobile = SecurePrefs.getStringWithDefault(BaseApplication.context(), "mobile", "");
        // An empty stored value, which is also the default when the key is absent, shows the
        // no_bind text instead of a blank.
        tvEmail.setText(TextUtils.isEmpty(email) ? getString(R.string.no_bind) : email);
        tvMobile.setText(TextUtils.isEmpty(mobile) ? getString(R.string.no_bind) : mobile);

        // Row choice for the app's own accounts: with a stored mobile, both rows get true. Without
        // one, a Chinese-region device also gives both rows true, while elsewhere the mobile row
        // and line1 get false and only the email row gets true. For example, an empty mobile on a
        // device outside that region leaves the email row as the only one with true.
        if (!AppConfig.isThirdPartyLogin()) {
            if (TextUtils.isEmpty(mobile)) {
                if (DeviceUtil.isChineseRegion()) {
                    RxViewActions.gone(layoutMobile).call(true);
                    RxViewActions.gone(layoutEmail).call(true);
                } else {
                    RxViewActions.gone(layoutMobile).call(false);
                    RxViewActions.gone(layoutEmail).call(true);
                    RxViewActions.gone(line1).call(false);
                }
            } else {
                RxViewActions.gone(layoutMobile).call(true);
                RxViewActions.gone(layoutEmail).call(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.toolbar_back, R.id.user_set_pwd_layout, R.id.user_set_mobile_layout, R.id.user_set_clear_cache_layout,
            R.id.user_set_email_layout, R.id.user_set_logout_tv})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.user_set_pwd_layout:
                intent = new Intent(this, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.user_set_mobile_layout:
                intent = new Intent(this, UserMobileEmailActivity.class);
                // The mobile row opens UserMobileEmailActivity with userBindType 2. The email row
                // below opens it with 3.
                intent.putExtra("userBindType", 2);
                startActivity(intent);
                break;
            case R.id.user_set_clear_cache_layout: {
                MaterialDialog mTipsDialog = new MaterialDialog.Builder(this)
                        .title(R.string.clear_cache)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showLoading();

                                // doOnSubscribe runs clearMemory on the thread that calls
                                // subscribe, which is the dialog's click callback. observeOn then
                                // delivers the single value on the main thread, where the new
                                // cache text is shown and loading is hidden.
                                Observable.just("clearData")
                                        .doOnSubscribe(new rx.functions.Action0() {
                                            @Override
                                            public void call() {
                                                ImageLoaderManager.getInstance().clearMemory(UserSettingActivity.this);
                                            }
                                        })
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new rx.functions.Action1() {
                                            @Override
                                            public void call(Object o) {
                                                tvClearCache.setText(ImageLoaderManager.getInstance().getCachePath(UserSettingActivity.this));
                                                hideLoading();
                                            }
                                        }, new rx.functions.Action1() {
                                            @Override
                                            public void call(Object o) {
                                                Throwable throwable = (Throwable) o;
                                                Logger.error(throwable.toString());
                                                hideLoading();
                                            }
                                        });
                            }
                        })
                        .build();
                // The dialog is shown only while the activity isn't finishing, because showing a
                // window for a finishing activity can fail.
                if (!isFinishing()) {
                    mTipsDialog.show();
                }
                break;
            }
            case R.id.user_set_email_layout:
                intent = new Intent(this, UserMobileEmailActivity.class);
                intent.putExtra("userBindType", 3);
                startActivity(intent);
                break;
            case R.id.user_set_logout_tv: {
                // Without a network connection, logout is refused before any dialog appears.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showError(785);
                    return;
                }
                MaterialDialog mTipsDialog = new MaterialDialog.Builder(this)
                        .title(R.string.exit_login)
                        .content(R.string.is_exit_login)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // logout calls hideLoading as its first step. The indicator
                                // therefore covers only the time until logout starts.
                                showLoading();
                                logout();
                            }
                        })
                        .build();
                if (!isFinishing()) {
                    mTipsDialog.show();
                }
                break;
            }
        }
    }

    private void registerEventListeners() {
        // A success event runs the same logout as the dialog, unless the activity is already
        // finishing.
        rxManager.on("event_logout_success", new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                if (!isFinishing()) {
                    Logger.debug("############log out#################");
                    logout();
                }
            }
        });
        rxManager.on("event_logout_failed", new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                if (!isFinishing()) {
                    // A failure event hides loading and shows the exit_login text joined directly
                    // with the fail_desc text.
                    hideLoading();
                    showToast(getString(R.string.exit_login).concat(getString(R.string.fail_desc)));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Loading is hidden before the base teardown, in case a cache clear or logout was still
        // showing it.
        hideLoading();
        super.onDestroy();
    }

    /**
     * The steps run in this order: reset preferences, start LoginActivity, call
     * finishAllActivities, and only then remove any third-party authorization based on the stored
     * login_way.
     */
    private void logout() {
        hideLoading();
        if (!AppConfig.isSupportGoogleService()) {
            releaseGsResources();
        }
        // save logout flag
        if (!AppConfig.isRememberPassword()) {
            // The stored password is blanked only when remember-password is off. The logout flag,
            // notice flags and version_key are reset in every case.
            SecurePrefs.putString(BaseApplication.context(), "Password", "");
        }
        SecurePrefs.putBoolean(BaseApplication.context(), "logout", true);
        SecurePrefs.putBoolean(BaseApplication.context(), "user_msg_notice", false);
        SecurePrefs.putBoolean(BaseApplication.context(), "user_msg_person", false);
        SecurePrefs.putInt(BaseApplication.context(), "version_key", 0);

        // LoginActivity is started before the stack is finished, so the app still has an activity
        // to show.
        startActivity(new Intent(this, LoginActivity.class));
        ActivityStack.getInstance().finishAllActivities();
        // login_way defaults to 2 when unset. Only 3 and 4 get extra cleanup: 3 clears qq_openid
        // and revokes QQ authorization, and 4 clears code and wx_openid and revokes WeChat
        // authorization. Any other value, including the default, ends here with nothing more.
        switch (SecurePrefs.getIntWithDefault(BaseApplication.context(), "login_way", 2)) {
            case 3:
                SecurePrefs.putString(BaseApplication.context(), "qq_openid", "");
                UMShareAPI.get(UserSettingActivity.this).deleteOauth(UserSettingActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case 4:
                SecurePrefs.putString(BaseApplication.context(), "code", "");
                SecurePrefs.putString(BaseApplication.context(), "wx_openid", "");
                UMShareAPI.get(UserSettingActivity.this).deleteOauth(UserSettingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    private void releaseGsResources() {
    }
}
