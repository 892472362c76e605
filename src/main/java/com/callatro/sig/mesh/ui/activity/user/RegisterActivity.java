/*
 * Registers a new account, either by mobile number plus SMS code or by account name. An account
 * name that StringUtils.isEmail accepts goes to the mail endpoint and any other goes to the
 * username endpoint. AppState's current mesh id carries the mode between methods (0 mobile, 1
 * mail, 2 username), and both validateForm and the confirm handler switch on it. When the reply's
 * type field is zero, the activity returns RESULT_OK with the account name or mobile under
 * "username". The mode toggle is offered only when DeviceUtil.isChineseRegion holds; otherwise the
 * mode starts at 2.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import rx.Subscription;

import rx.functions.Action1;

import butterknife.BindView;
import butterknife.OnClick;

import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;
import com.callatro.sig.mesh.widget.LoginEditText;

import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseActivity {

    /**
     * Each of these three subscriptions holds the latest request of its kind so onDestroy can
     * release it.
     */
    private Subscription quickRegisterSubscription;

    private Subscription registerSubscription;

    private Subscription mobileCodeSubscription;

    /**
     * Null until the first successful SMS code request; cancelled in onDestroy.
     */
    private CountDownTimer countTimer;

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.input_account_edt)
    LoginAutoCompleteEdit inputAccountEdt;
    @BindView(R.id.input_pwd_edt)
    LoginEditText inputPwdEdt;
    @BindView(R.id.input_pwd_ag_edt)
    LoginEditText inputPwdAgEdt;
    @BindView(R.id.register_confirm_btn)
    TextView registerConfirmBtn;
    @BindView(R.id.register_mobile_number_et)
    LoginAutoCompleteEdit registerMobileNumberEt;
    @BindView(R.id.register_mobile_code_et)
    AppCompatEditText registerMobileCodeEt;
    @BindView(R.id.register_mobile_code_tv)
    TextView registerMobileCodeTv;
    @BindView(R.id.register_quick_tv)
    TextView registerQuickBtn;
    @BindView(R.id.register_mobile_layout)
    LinearLayout layoutMobile;
    @BindView(R.id.register_pwd_layout)
    LinearLayout layoutPwd;
    @BindView(R.id.register_account_layout)
    LinearLayout layoutAccount;

    /**
     * 是否是一键注册
     */
    private boolean isQuickMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.register_desc));
        inputAccountEdt.setHint(getString(R.string.account_input));
    }

    @Override
    protected void initData() {
        // In the Chinese region isQuickMode starts true, so switchMode(true) picks mobile mode
        // with id 0 and leaves the field false. Elsewhere the id is set to 2 and the toggle view
        // is passed to RxViewActions.gone with false.
        isQuickMode = DeviceUtil.isChineseRegion();
        if (isQuickMode)
            switchMode(isQuickMode);
        else {
            AppState.setCurrentMeshId(2);
            RxViewActions.gone(registerQuickBtn).call(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The confirm button is wired here instead of through @OnClick. throttleFirst keeps only
        // the first tap in any 2-second window, so a quick double tap sends at most one
        // registration.
        RxViewActions.clicks(registerConfirmBtn).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onConfirm((Void) o);
            }

            public void onConfirm(Void v) {
                // validateForm must run first, because validateAccount may change the id between 1
                // and 2 depending on whether the account is an email, and the dispatch below reads
                // that updated id. Ids 1 and 2 both lead to quickRegister, which picks the
                // endpoint from the id.
                if (RegisterActivity.this.validateForm()) {
                    if (AppState.getCurrentMeshId() == 2) {
                        quickRegister();
                    } else if (AppState.getCurrentMeshId() == 1) {
                        quickRegister();
                    } else if (AppState.getCurrentMeshId() == 0) {
                        registerByMobile();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // All three request subscriptions and any running countdown are released before the base
        // teardown.
        unsubscribe(quickRegisterSubscription);
        unsubscribe(registerSubscription);
        unsubscribe(mobileCodeSubscription);
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick({R.id.toolbar_back, R.id.register_mobile_code_tv, R.id.register_quick_tv})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;

            case R.id.register_mobile_code_tv:
                requestMobileCode();
                break;

            case R.id.register_quick_tv:
                // Passes the current field value, which switchMode negates, so each tap flips the
                // mode.
                switchMode(this.isQuickMode);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false without any message for a mesh id other than 0, 1 or 2. The checks
     * short-circuit left to right, so only the first failing field shows its error.
     * isPasswordInvalid returns true on failure, unlike the checks next to it.
     */
    private boolean validateForm() {
        // validateMobile and validateAccount repeat this connectivity check, but with no network
        // the method returns here after a single showError(785).
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        }
        if (AppState.getCurrentMeshId() == 0) {
            if (!validateMobile() || !validateMobileCode() || isPasswordInvalid() || !validatePasswordConfirm()) {
                return false;
            }
        } else if (AppState.getCurrentMeshId() == 1 || AppState.getCurrentMeshId() == 2) {
            if (!validateAccount() || isPasswordInvalid() || !validatePasswordConfirm()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void quickRegister() {
        showLoading();
        final String accountName = inputAccountEdt.getText().toString().trim();
        String accountPwd = inputPwdEdt.getText().toString().trim();
        // Stays null when the id is neither 1 nor 2, and then no request is sent.
        Observable<String> observable = null;
        if (AppState.getCurrentMeshId() == 1)
            observable = AccountApi.getInstance().registerByMail(accountName, accountPwd);
        else if (AppState.getCurrentMeshId() == 2)
            observable = AccountApi.getInstance().registerWithUserName(accountName, accountPwd);
        if (observable != null)
            quickRegisterSubscription = observable.subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onQuickRegisterSuccess((String) o);
                }

                public void onQuickRegisterSuccess(String response) {
                    Logger.debug("RegisterActivity--registerQuick = " + response);
                    hideLoading();
                    // accountName is the trimmed text that was sent, and handleRegisterResult
                    // returns it to the caller on success.
                    handleRegisterResult(response, accountName);
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onQuickRegisterFailure((Throwable) o);
                }

                public void onQuickRegisterFailure(Throwable throwable) {
                    hideLoading();
                    Logger.debug("RegisterActivity--registerQuick = " + throwable.toString());
                    makeToast(getString(R.string.register_failed), R.drawable.ic_toast_failed);
                }
            });
    }

    private void registerByMobile() {
        showLoading();
        final String mobile = registerMobileNumberEt.getText().toString().trim();
        String mobileCode = registerMobileCodeEt.getText().toString().trim();
        // Only inputPwdEdt is sent; the confirmation field was used only for the comparison in
        // validateForm.
        String accountPwd = inputPwdEdt.getText().toString().trim();

        registerSubscription = AccountApi.getInstance().register(mobile, mobileCode, accountPwd).
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onRegisterSuccess((String) o);
                    }

                    public void onRegisterSuccess(String response) {
                        Logger.debug("RegisterActivity--getMobileCode = " + response);
                        hideLoading();
                        handleRegisterResult(response, mobile);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onRegisterFailure((Throwable) o);
                    }

                    public void onRegisterFailure(Throwable throwable) {
                        hideLoading();
                        Logger.error(throwable.toString());
                        makeToast(getString(R.string.register_failed), R.drawable.ic_toast_failed);
                    }
                });
    }

    private void handleRegisterResult(final String response, String accountName) {
        // Type 0 puts accountName in the result under "username", sets RESULT_OK and finishes; in
        // the mobile flow that value is the phone number. Any other type goes to showError, and
        // the generic register_failed toast appears only when showError returns false.
        int errorFlag = CommandMessages.parseTypeField(response);

        if (errorFlag == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("username", accountName);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            if (!showError(errorFlag)) {
                makeToast(getString(R.string.register_failed), R.drawable.ic_toast_failed);
            }
        }
    }

    private void requestMobileCode() {
        // validateMobile also checks connectivity, so a missing network or a bad number stops here
        // before the loading indicator appears.
        if (!validateMobile())
            return;

        showLoading();
        String mobileNumber = registerMobileNumberEt.getText().toString().trim();
        // This screen always passes 0 as the type argument to sendSmsCode.
        int type = 0;
        mobileCodeSubscription = AccountApi.getInstance().sendSmsCode(mobileNumber, type).
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSmsCodeSuccess((String) o);
                    }

                    public void onSmsCodeSuccess(String response) {
                        Logger.debug("RegisterActivity--getMobileCode = " + response);
                        hideLoading();
                        int errorFlag = CommandMessages.parseTypeField(response);

                        // Only a zero type field disables the code view and starts the countdown.
                        // On failure the view stays enabled, so the user can ask again at once.
                        if (errorFlag == 0) {
                            makeToast(getString(R.string.mobile_success), R.drawable.ic_toast_success);
                            registerMobileCodeEt.requestFocus();
                            registerMobileCodeTv.setEnabled(false);
                            registerMobileCodeTv.setTextColor(Color.LTGRAY);
                            startCountdown();
                        } else {
                            if (!showError(errorFlag)) {
                                makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onSmsCodeFailure((Throwable) o);
                    }

                    public void onSmsCodeFailure(Throwable throwable) {
                        hideLoading();
                        Logger.error(throwable.toString());
                        makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                    }
                });
    }

    private void startCountdown() {
        // Runs 120000 ms in 1000 ms ticks, and each tick shows the whole seconds left: at 119500
        // ms it shows 119. The code view is enabled again only in onFinish.
        countTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The isFinishing and null checks stop a tick that arrives while the activity is
                // closing from updating its views.
                if (RegisterActivity.this.isFinishing()) {
                    return;
                }
                if (registerMobileCodeTv != null)
                    registerMobileCodeTv.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                if (RegisterActivity.this.isFinishing()) {
                    return;
                }
                if (registerMobileCodeTv != null) {
                    registerMobileCodeTv.setEnabled(true);
                    registerMobileCodeTv.setText(getString(R.string.get_code));
                    registerMobileCodeTv.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.tool_bar));

                }
            }
        };

        countTimer.start();
    }

    private void switchMode(boolean quick) {
        this.isQuickMode = !quick;
        registerMobileNumberEt.requestFocus();
        inputAccountEdt.requestFocus();
        // Every input is cleared on each switch, so nothing typed in one mode carries over to the
        // other.
        registerMobileNumberEt.setText("");
        registerMobileCodeEt.setText("");
        inputPwdEdt.setText("");
        inputPwdAgEdt.setText("");
        inputAccountEdt.setText("");
        // true selects mobile registration (id 0) and false selects username registration (id 2);
        // validateAccount may later change 2 to 1 for an email address.
        AppState.setCurrentMeshId(quick ? 0 : 2);
        RxViewActions.gone(layoutMobile).call(quick);
        RxViewActions.gone(layoutPwd).call(true);
        RxViewActions.gone(layoutAccount).call(!quick);
        // The toggle shows quick_register while in mobile mode and tel_mode in username mode.
        registerQuickBtn.setText(quick ? getString(R.string.quick_register) : getString(R.string.tel_mode));
    }

    private boolean validateAccount() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        } else {
            // An empty field gets an inline setError, while a bad format gets only a toast; both
            // move focus to the field.
            if (inputAccountEdt.length() == 0) {
                inputAccountEdt.setError(getString(R.string.account_login_desc));
                inputAccountEdt.requestFocus();
                return false;
            }

            if (!(StringUtils.isAccount(inputAccountEdt.getText().toString().trim()))) {
                makeToast(getString(R.string.account_format_error), R.drawable.ic_toast_notice);
                inputAccountEdt.requestFocus();
                return false;
            }

            // The account flow picks its endpoint here: an email address sets id 1
            // (registerByMail) and anything else sets id 2 (registerWithUserName).
            if (StringUtils.isEmail(inputAccountEdt.getText().toString().trim())) {
                AppState.setCurrentMeshId(1);
            } else {
                AppState.setCurrentMeshId(2);
            }

        }
        return true;
    }

    /**
     * Inverted sense: true means the password is empty or fails StringUtils.isPassword on its
     * trimmed text.
     */
    private boolean isPasswordInvalid() {
        if (inputPwdEdt.getTextString().length() == 0) {
            inputPwdEdt.setError(getString(R.string.account_pw_desc));
            inputPwdEdt.requestFocus();
            return true;
        }
        if (!(StringUtils.isPassword(inputPwdEdt.getText().toString().trim()))) {
            makeToast(getString(R.string.password_format_error), R.drawable.ic_toast_notice);
            inputPwdEdt.requestFocus();
            return true;
        }

        return false;
    }

    private boolean validatePasswordConfirm() {
        if (inputPwdAgEdt.getTextString().length() == 0) {
            inputPwdAgEdt.setError(getString(R.string.account_pw_desc));
            inputPwdAgEdt.requestFocus();
            return false;
        } else if (!inputPwdEdt.getText().toString().trim().equals(inputPwdAgEdt.getText().toString().trim())) {
            makeToast(getString(R.string.psd_not_same), R.drawable.ic_toast_failed);
            inputPwdAgEdt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateMobile() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        }
        if (registerMobileNumberEt.length() == 0) {
            registerMobileNumberEt.setError(getString(R.string.input_mobile));
            registerMobileNumberEt.requestFocus();
            return false;
        }
        if (!(StringUtils.isPhoneNumber(registerMobileNumberEt.getText().toString().trim()))) {
            makeToast(getString(R.string.mobile_format_error), R.drawable.ic_toast_notice);
            registerMobileNumberEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only presence is checked; the code's content is not examined here.
     */
    private boolean validateMobileCode() {
        if (registerMobileCodeEt.length() == 0) {
            registerMobileCodeEt.setError(getString(R.string.security_code_desc));
            registerMobileCodeEt.requestFocus();
            return false;
        }
        return true;
    }
}
