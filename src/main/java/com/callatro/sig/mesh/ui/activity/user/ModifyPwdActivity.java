/*
 * Lets a logged-in user change their password. A tap on the confirm view first checks
 * connectivity, then trims and validates both fields. It then sends the stored account name and
 * login token, with the old and new passwords, through AccountApi, and reacts to the reply's type
 * field in the subscriber callback. On success the new password is written to SecurePrefs and the
 * screen closes through ActivityStack, which is also the path for the back arrow and the back key.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscription;

import rx.functions.Action1;

import butterknife.BindView;
import butterknife.OnClick;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.widget.LoginEditText;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Butter Knife fills these six fields from ModifyPwdActivity_ViewBinding, which is in the same
     * package, so they must not be private.
     */
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.input_pwd_edt)
    LoginEditText oldPwd;
    @BindView(R.id.input_pwd_ag_edt)
    LoginEditText newPwd;
    @BindView(R.id.tv_confirm_modify_pwd)
    TextView tvConfirmModifyPwd;

    /**
     * Holds the latest password-change request so onDestroy can pass it to unsubscribe.
     */
    private Subscription changePasswordSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto ActivityStack here; every exit path in this class goes through
        // ActivityStack.finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getResources().getString(R.string.modify_pwd));
        // The reused login edit texts are relabelled: input_pwd_edt holds the old password and
        // input_pwd_ag_edt the new one.
        oldPwd.setHint(getString(R.string.old_password));
        newPwd.setHint(getString(R.string.new_password));
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.toolbar_back, R.id.tv_confirm_modify_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                ActivityStack.getInstance().finishActivity(this);
                break;
            case R.id.tv_confirm_modify_pwd:
                // Connectivity is checked before anything else, so with no network no field is
                // validated and showError is given code 785.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showError(785);
                    return;
                }
                // 确认修改密码
                String oldPassword = oldPwd.getText().toString().trim();
                // Both values are trimmed, so leading or trailing spaces never reach validation or
                // the request.
                String newPassword = newPwd.getText().toString().trim();
                if (validateInput(oldPassword, newPassword)) {
                    changePassword(oldPassword, newPassword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when both values are non-empty, both pass isPassword, and they
     * differ. Checks stop at the first failure, and each failure shows its own toast. The sameness
     * check is exact and case-sensitive.
     */
    private boolean validateInput(String oldPassword, String newPassword) {
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            makeToast(getString(R.string.account_pw_desc), R.drawable.ic_toast_notice);
            return false;
        }
        if (!(StringUtils.isPassword(oldPassword)) || !(StringUtils.isPassword(newPassword))) {
            makeToast(getString(R.string.password_format_error), R.drawable.ic_toast_notice);
            return false;
        }

        if (oldPassword.equals(newPassword)) {
            makeToast(getString(R.string.psd_same), R.drawable.ic_toast_notice);
            return false;
        }
        return true;
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        showLoading();
        // The first Action1 receives the response text and the second receives any error from the
        // observable.
        changePasswordSubscription = AccountApi.getInstance().modifyPassword(AppConfig.getAccountName(), AppConfig.getLoginToken(),
                oldPassword, newPassword)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String response) {
                        // hideLoading runs first on every branch, pairing with the showLoading
                        // above.
                        hideLoading();
                        Logger.info(response.toString());
                        // The type field picks the outcome. 0 means success, 8 shows the
                        // wrong-old-password message, and any other value goes to showError, with
                        // a generic failure toast when showError returns false. For example, a
                        // type of 8 never reaches showError.
                        if (CommandMessages.parseTypeField(response) == 0) {
                            // 修改密码成功
                            SecurePrefs.putString(BaseApplication.context(), "Password", newPassword);
                            makeResToastInstance(R.string.change_success, R.drawable.ic_toast_success);
                            // After the success toast this closes the screen through the
                            // overridden onBackPressed, which goes through ActivityStack.
                            onBackPressed();
                            return;
                        }
                        if (CommandMessages.parseTypeField(response) == 8) {
                            // 原密码错误
                            makeResToastInstance(R.string.http_response_pwd_error, R.drawable.ic_toast_failed);
                            return;
                        }
                        if (!showError(CommandMessages.parseTypeField(response))) {
                            // 修改密码失败
                            makeResToastInstance(R.string.pwd_change_failed, R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // Any error from the request ends the loading state and gets the same
                        // failure toast as an unhandled type code.
                        hideLoading();
                        Logger.debug(throwable.toString());
                        makeResToastInstance(R.string.pwd_change_failed, R.drawable.ic_toast_failed);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Passes the request's subscription to the base class's unsubscribe before the base
        // teardown runs.
        unsubscribe(changePasswordSubscription);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the back key closes this screen through
        // ActivityStack just as the toolbar arrow does.
        ActivityStack.getInstance().finishActivity(this);
    }
}
