/*
 * Runs a two-stage password reset screen. The confirm button runs whichever Task is in
 * currentAction. First verifyAccountAction checks the account and a random code, compared on the
 * device, and asks the server which contacts exist; on success it swaps in resetPwdAction. The
 * returned mobile and email decide whether the user picks a path or goes straight to SMS or email
 * verification. AppState's current home id records the path, 0 for mobile and 1 for email, and the
 * reset check, the reset dispatch and the countdown all read it. Each request keeps its
 * Subscription so onDestroy can release them all, along with the shared countdown timer.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Action1;
import rx.Subscription;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.control.Task;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;
import com.callatro.sig.mesh.widget.LoginEditText;
import com.callatro.sig.mesh.widget.ValidationCode;

import java.util.concurrent.TimeUnit;

public class FindPasswordActivity extends BaseActivity {
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * The account and random-code groups belong to stage one and are hidden once the server
     * accepts them. The mobile, email, password and chooser groups belong to stage two.
     */
    @BindView(R.id.find_pwd_account_layout)
    LinearLayout layoutAccount;
    @BindView(R.id.input_account_edt)
    LoginAutoCompleteEdit inputAccountEdt;
    @BindView(R.id.find_pwd_mobile_layout)
    LinearLayout layoutMobile;
    @BindView(R.id.register_mobile_number_et)
    LoginAutoCompleteEdit mobileNumberEt;
    @BindView(R.id.register_mobile_code_et)
    AppCompatEditText mobileCodeEt;
    @BindView(R.id.register_mobile_code_tv)
    TextView mobileCodeTv;
    @BindView(R.id.find_pwd_random_layout)
    LinearLayout layoutRandom;
    @BindView(R.id.random_code_input)
    LoginAutoCompleteEdit randomCodeInput;
    @BindView(R.id.random_code_vc)
    ValidationCode randomCodeVc;
    @BindView(R.id.random_code_get_btn)
    TextView randomCodeGetBtn;
    @BindView(R.id.email_verification)
    LinearLayout layoutEmailVerification;
    @BindView(R.id.input_email)
    LoginAutoCompleteEdit inputEmail;
    @BindView(R.id.input_security_code)
    LoginAutoCompleteEdit emailSecurityCode;
    @BindView(R.id.email_random_code_get_btn)
    TextView emailRandomCodeGetBtn;
    @BindView(R.id.pwd_verification)
    LinearLayout layoutPwd;
    @BindView(R.id.input_pwd_edt)
    LoginEditText inputPwdEdt;
    @BindView(R.id.input_pwd_ag_edt)
    LoginEditText inputPwdAgEdt;
    @BindView(R.id.verify_way_layout)
    LinearLayout layoutVerifyWay;
    @BindView(R.id.verify_by_email_layout)
    LinearLayout emailVerify;
    @BindView(R.id.verify_by_mobile_layout)
    LinearLayout mobileVerify;
    @BindView(R.id.find_pwd_confirm_btn)
    TextView confirmBtn;

    /**
     * Holds the Task the throttled confirm button runs. It starts as verifyAccountAction and
     * becomes resetPwdAction only after the server accepts the account and random code, so the
     * button's meaning depends on which stage has finished.
     */
    private Task currentAction;
    /**
     * Holds the trimmed account captured when verification is sent. getEmailCode and both reset
     * calls reuse this value instead of rereading the account field, which is hidden by then.
     */
    private String account;
    /**
     * Holds the number from the verification response's desc object, kept unmasked. The on-screen
     * field shows only a masked copy, so SMS requests and the mobile reset send this value.
     */
    private String mobile;
    /**
     * Holds the address from the verification response's desc object, kept unmasked. getEmailCode
     * and resetPwdByEmail send it, while the on-screen field shows the masked form.
     */
    private String email;
    /**
     * Holds the code delivered by verifyCode and drawn by randomCodeVc. checkRandomCodeInput
     * compares input against it; while it is still null, no input can pass.
     */
    private String validationCode;
    /**
     * One timer is shared by the SMS and email code buttons. startCountDown replaces this
     * reference each time it runs, and onDestroy cancels whichever timer is stored.
     */
    private CountDownTimer countDownTimer;

    /**************request**********************/
    private Subscription verifyWaySubscription;
    /**
     * Each request's Subscription is kept in its own field so unsubscribeAll can release pending
     * requests when the screen is destroyed.
     */
    private Subscription mobileCodeSubscription;
    private Subscription randomCodeSubscription;
    private Subscription emailCodeSubscription;
    private Subscription emailResetSubscription;
    private Subscription mobileResetSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.forget_pwd));

        // Every visit starts in the verification stage, so the first confirm tap always validates
        // the account and random code.
        currentAction = verifyAccountAction;

        // Hint sizing runs only for non-Chinese locales. German, Spanish, French and Italian get
        // 10, all others 13, and only randomCodeInput's hint is affected.
        if (!DeviceUtil.isChineseLanguage(this)) {
            String languageTag = DeviceUtil.getLanguageTag();
            if (languageTag.equals("de") || languageTag.equals("es") || languageTag.equals("fr") || languageTag.equals("it")) {
                setHintTextSize(10);
            } else {
                setHintTextSize(13);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Confirm taps pass through throttleFirst, so only the first tap in each 2-second window
        // runs currentAction. For example, taps at 0.0 s, 0.8 s and 2.1 s run the task at 0.0 s
        // and 2.1 s. This stream is subscribed again on every onStart.
        com.c.a.rxview.RxViewActions.clicks(confirmBtn)
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onConfirmClicked((Void) o);
                    }

                    public void onConfirmClicked(Void aVoid) {
                        // The task is read at tap time rather than at subscription time, so the
                        // swap to resetPwdAction takes effect without resubscribing.
                        if (currentAction != null) {
                            currentAction.execute();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pending requests are released and the timer is cancelled before the base teardown.
        // Otherwise the timer's callbacks keep firing until its 120 seconds run out.
        unsubscribeAll();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every request field is passed to the inherited unsubscribe helper, including fields that
     * were never assigned because that request was never made.
     */
    private void unsubscribeAll() {
        unsubscribe(emailCodeSubscription);
        unsubscribe(mobileCodeSubscription);
        unsubscribe(randomCodeSubscription);
        unsubscribe(verifyWaySubscription);
        unsubscribe(emailResetSubscription);
        unsubscribe(mobileResetSubscription);
    }

    /**
     * Handles every click except confirm, which goes through the throttled stream set up in
     * onStart.
     */
    @OnClick({R.id.toolbar_back, R.id.random_code_vc, R.id.register_mobile_code_tv, R.id.email_random_code_get_btn,
            R.id.random_code_get_btn, R.id.verify_by_mobile_layout, R.id.verify_by_email_layout})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.register_mobile_code_tv:
                getMobileCode();
                break;
            case R.id.email_random_code_get_btn:
                getEmailCode();
                break;
            // Tapping the drawn code image and tapping the get button both request a fresh random
            // code, and a successful reply replaces validationCode.
            case R.id.random_code_vc:
            case R.id.random_code_get_btn:
                getRandomCode();
                break;

            // These two entries appear only on the chooser, which is shown when the server
            // returned both a mobile and an email.
            case R.id.verify_by_mobile_layout:
                showMobileVerify();
                break;

            case R.id.verify_by_email_layout:
                showEmailVerify();
                break;
            default:
                break;
        }
    }

    /**
     * Stage-one task. It checks network, account and random code locally, stores the trimmed
     * account, then sends the account and the typed code to resetMethod. Nothing is sent when any
     * local check fails.
     */
    Task verifyAccountAction = new Task() {
        @Override
        public void execute() {
            if (checkVerifyInput()) {
                //验证账号和验证码
                showLoading();
                account = inputAccountEdt.getText().toString().trim();
                verifyWaySubscription = AccountApi.getInstance().resetMethod(account, randomCodeInput.getText().toString().trim())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onVerifyWayResult((String) o);
                            }

                            public void onVerifyWayResult(String json) {
                                Logger.debug("FindPasswordActivity--chooseVerifyWay = " + json);
                                hideLoading();
                                // The response's type field decides the outcome. 0 means verified;
                                // 1 carries a failure message as a desc string; any other value
                                // goes to showError, with change_failed as the fallback toast when
                                // showError returns false.
                                int code = CommandMessages.parseTypeField(json);
                                if(code == 0){
                                    //验证成功
                                    com.c.a.rxview.RxViewActions.gone(layoutAccount).call(false);
                                    com.c.a.rxview.RxViewActions.gone(layoutRandom).call(false);

                                    // Here desc is read as an object holding mobile and email,
                                    // while the type 1 branch reads the same key as a plain
                                    // message string.
                                    JSONObject data = com.alibaba.fastjson.JSON.parseObject(json);
                                    JSONObject descJson = data.getJSONObject("desc");
                                    mobile = descJson.getString("mobile");
                                    email = descJson.getString("email");
                                    //改密码
                                    currentAction = resetPwdAction;
                                    confirmBtn.setText(getString(R.string.reset_pwd));
                                    if (!TextUtils.isEmpty(mobile)
                                            && !TextUtils.isEmpty(email)) {
                                        //show verify way layout
                                        com.c.a.rxview.RxViewActions.gone(layoutVerifyWay).call(true);
                                        com.c.a.rxview.RxViewActions.gone(confirmBtn).call(false);
                                    } else if (!TextUtils.isEmpty(mobile)) {
                                        //show mobile layout
                                        showMobileVerify();
                                    } else if (!TextUtils.isEmpty(email)) {
                                        //show email layout
                                        showEmailVerify();
                                    }
                                }else if(code == 1){
                                    //verify failed
                                    if (!TextUtils.isEmpty(com.alibaba.fastjson.JSON.parseObject(json).getString("desc")))
                                        BaseActivity.makeToast(com.alibaba.fastjson.JSON.parseObject(json).getString("desc"),
                                            R.drawable.ic_toast_failed);
                                } else {
                                    // showError returns whether it handled the code; only
                                    // unhandled codes fall back to the generic toast.
                                    if (!showError(code))
                                        BaseActivity.makeToast(getString(R.string.change_failed),
                                                R.drawable.ic_toast_failed);
                                }

                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onVerifyWayError((Throwable) o);
                            }

                            // Transport errors always end with the generic change_failed toast
                            // after the loading view is hidden.
                            public void onVerifyWayError(Throwable error) {
                                hideLoading();
                                Logger.debug("FindPasswordActivity--chooseVerifyWay = " + error);
                                BaseActivity.makeToast(getString(R.string.change_failed),
                                        R.drawable.ic_toast_failed);
                            }
                        });
            }
        }
    };

    /**
     * show verify by mobile layout
     */
    private void showMobileVerify() {
        // Masking runs only when the number passes StringUtils.isPhoneNumber. The regex keeps the
        // first three and last four digits of an 11-digit run, so 13812345678 becomes 138****5678.
        // The field is locked, and getMobileCode sends the unmasked mobile field instead of this
        // text.
        if (!TextUtils.isEmpty(mobile) && StringUtils.isPhoneNumber(mobile)) {
            //mobile verify use current mobile number,set disable
            mobileNumberEt.setIsEdit(false);
            mobileNumberEt.setEnabled(false);
            mobileNumberEt.setText(mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }

        // Home id 0 marks the mobile path. checkResetInput, resetPwdAction and the countdown
        // callbacks read it to pick mobile views and requests.
        AppState.setCurrentHomeId(0);

        // The chooser and email group get false, and the mobile group, password group and confirm
        // get true, so confirm reappears if the chooser hid it.
        com.c.a.rxview.RxViewActions.gone(layoutVerifyWay).call(false);
        com.c.a.rxview.RxViewActions.gone(layoutEmailVerification).call(false);
        com.c.a.rxview.RxViewActions.gone(layoutMobile).call(true);
        com.c.a.rxview.RxViewActions.gone(layoutPwd).call(true);
        com.c.a.rxview.RxViewActions.gone(confirmBtn).call(true);
    }

    /**
     * show verify by email layout
     */
    private void showEmailVerify() {
        // The masking regex keeps one leading and one trailing word character of the local part
        // and the whole domain, so a local part abcde becomes a****e. A domain that is not word
        // characters, a dot and lowercase letters, with an optional second lowercase part, leaves
        // the text unchanged.
        if (!TextUtils.isEmpty(email) && StringUtils.isEmail(email)) {
            //email verify use current email,set disable
            inputEmail.setIsEdit(false);
            inputEmail.setEnabled(false);
            inputEmail.setText(email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4"));
        }

        // Home id 1 marks the email path for checkResetInput, resetPwdAction and the countdown
        // callbacks.
        AppState.setCurrentHomeId(1);

        com.c.a.rxview.RxViewActions.gone(layoutVerifyWay).call(false);
        com.c.a.rxview.RxViewActions.gone(layoutMobile).call(false);
        com.c.a.rxview.RxViewActions.gone(layoutEmailVerification).call(true);
        com.c.a.rxview.RxViewActions.gone(layoutPwd).call(true);
        com.c.a.rxview.RxViewActions.gone(confirmBtn).call(true);
    }

    /**
     * check account and random code input when user click confirm button
     */
    private boolean checkVerifyInput() {
        // The network check comes first. With no connection, showError(785) runs and neither field
        // is examined. Otherwise && stops at the account check, so a bad account never reaches the
        // code comparison.
        if (!NetworkUtils.isNetworkConnected()) {
            showError(785);
            return false;
        }

        return checkAccountInput() && checkRandomCodeInput();
    }

    /**
     * Stage-two task. It runs only when checkResetInput passes and then dispatches by home id. A
     * home id other than 0 or 1 sends nothing, because checkResetInput already returned false.
     */
    Task resetPwdAction = new Task() {
        @Override
        public void execute() {
            if (checkResetInput()) {
                if (AppState.getCurrentHomeId() == 1) {
                    Logger.debug("FindPasswordActivity--resetPwd emailResetPwd");
                    resetPwdByEmail();
                } else if (AppState.getCurrentHomeId() == 0) {
                    Logger.debug("FindPasswordActivity--resetPwd mobileResetPwd");
                    resetPwdByMobile();
                }
            }
        }
    };

    /**
     * get random code when account input is correct
     */
    private void getRandomCode() {
        // Only the account is validated before asking for a code. The account is read into a local
        // variable, so the account field used by later steps is left untouched.
        if (!checkAccountInput()) {
            return;
        }
        showLoading();
        final String account = inputAccountEdt.getText().toString().trim();
        randomCodeSubscription = AccountApi.getInstance().verifyCode(account).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onRandomCodeResult((String) o);
            }

            public void onRandomCodeResult(String json) {
                Logger.debug("FindPasswordActivity getRandomCode =" + json);
                hideLoading();
                int code = CommandMessages.parseTypeField(json);
                // On type 0, the get button is hidden, the drawn-code view is shown, and the
                // response's code field is stored and drawn. Any earlier code is replaced, so only
                // the latest one passes checkRandomCodeInput.
                if (0 == code) {
                    //更新界面
                    randomCodeInput.requestFocus();
                    com.c.a.rxview.RxViewActions.gone(randomCodeGetBtn).call(false);
                    com.c.a.rxview.RxViewActions.gone(randomCodeVc).call(true);

                    JSONObject data = com.alibaba.fastjson.JSON.parseObject(json);
                    validationCode = data.getString("code");
                    randomCodeVc.setValidationCode(validationCode);
                } else {
                    if (!showError(code))
                        BaseActivity.makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onRandomCodeError((Throwable) o);
            }

            public void onRandomCodeError(Throwable error) {
                hideLoading();
                Logger.debug("FindPasswordActivity getRandomCode e = " + error.toString());
                BaseActivity.makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * get mobile verify code when user click verify button
     */
    private void getMobileCode() {
        // There is no input check here. The SMS goes to the mobile value from the verification
        // response, not to anything typed. On success, the button is greyed and disabled until the
        // countdown's onFinish re-enables it.
        showLoading();
        mobileCodeSubscription = AccountApi.getInstance().sendSmsCode(mobile, 1).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onMobileCodeResult((String) o);
            }

            public void onMobileCodeResult(String json) {
                Logger.debug("RegisterActivity--getMobileCode = " + json);
                hideLoading();
                int code = CommandMessages.parseTypeField(json);
                if (0 == code) {
                    //更新界面
                    BaseActivity.makeToast(getString(R.string.mobile_success), R.drawable.ic_toast_success);
                    mobileCodeEt.requestFocus();
                    mobileCodeTv.setTextColor(Color.LTGRAY);
                    mobileCodeTv.setEnabled(false);
                    startCountDown();
                } else {
                    if (!showError(code))
                        BaseActivity.makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onMobileCodeError((Throwable) o);
            }

            public void onMobileCodeError(Throwable error) {
                hideLoading();
                Logger.error(error.toString());
                BaseActivity.makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
            }
        });
    }


    private void startCountDown() {
        // Counts down 120 seconds in one-second ticks, showing whole seconds left, so 119500 ms
        // remaining shows 119. The button it updates is chosen by home id on each tick, not by
        // which request started the count.
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The isFinishing guard skips label updates once the activity is closing.
                if (!isFinishing()) {
                    if (AppState.getCurrentHomeId() == 0) {
                        if (mobileCodeTv != null)
                            mobileCodeTv.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                    } else if (AppState.getCurrentHomeId() == 1) {
                        if (emailRandomCodeGetBtn != null)
                            emailRandomCodeGetBtn.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                    }
                }
            }

            @Override
            public void onFinish() {
                // On finish, the button selected by home id gets back its enabled state, default
                // label and R.color.tool_bar colour, undoing the greying done when the code was
                // sent.
                if (!isFinishing()) {
                    if (AppState.getCurrentHomeId() == 0) {
                        if (mobileCodeTv != null) {
                            mobileCodeTv.setEnabled(true);
                            mobileCodeTv.setText(getString(R.string.get_code));
                            mobileCodeTv.setTextColor(ContextCompat.getColor(FindPasswordActivity.this, R.color.tool_bar));
                        }
                    } else if (AppState.getCurrentHomeId() == 1) {
                        if (emailRandomCodeGetBtn != null) {
                            emailRandomCodeGetBtn.setEnabled(true);
                            emailRandomCodeGetBtn.setText(getString(R.string.get_code));
                            emailRandomCodeGetBtn.setTextColor(ContextCompat.getColor(FindPasswordActivity.this, R.color.tool_bar));
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 获取邮箱验证码
     */
    private void getEmailCode() {
        // The device language is sent with the mail request. When it is null, the method shows a
        // toast and returns before showLoading, so there is no loading view to hide.
        String language = DeviceUtil.getSimpleLanguage();
        if (null == language) {
            makeToast(getString(R.string.send_email_security_code_fail), R.drawable.ic_toast_failed);
            return;
        }
        showLoading();
        // Sends the stored account and the unmasked email from stage one; the masked text in
        // inputEmail is not used.
        emailCodeSubscription = AccountApi.getInstance()
                .sendMail(account, email, 1, language)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEmailCodeResult((String) o);
                    }

                    public void onEmailCodeResult(String json) {
                        Logger.debug("FindPasswordActivity emailResetPwdRandomCode = " + json);
                        hideLoading();
                        int code = CommandMessages.parseTypeField(json);
                        if (0 == code) {
                            //更新界面
                            BaseActivity.makeToast(getString(R.string.email_success), R.drawable.ic_toast_success);
                            emailSecurityCode.requestFocus();
                            // The button is greyed and disabled here and re-enabled only by the
                            // countdown's onFinish while home id is still 1.
                            emailRandomCodeGetBtn.setTextColor(Color.LTGRAY);
                            emailRandomCodeGetBtn.setEnabled(false);
                            startCountDown();
                        } else {
                            if (!showError(code))
                                BaseActivity.makeToast(getString(R.string.send_email_security_code_fail), R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onEmailCodeError((Throwable) o);
                    }

                    public void onEmailCodeError(Throwable error) {
                        hideLoading();
                        Logger.debug("FindPasswordActivity emailResetPwdRandomCode = " + error.toString());
                        BaseActivity.makeToast(getString(R.string.send_email_security_code_fail), R.drawable.ic_toast_failed);
                    }
                });
    }

    /**
     * 重置密码
     */
    private void resetPwdByEmail() {
        // The password comes from the confirmation field, which checkPasswordMatch has shown
        // equals the first field after trimming.
        showLoading();
        String securityCode = emailSecurityCode.getText().toString().trim();
        String pwd = inputPwdAgEdt.getText().toString().trim();

        emailResetSubscription = AccountApi.getInstance()
                .resetPasswordByMail(account, email, securityCode, pwd)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEmailResetResult((String) o);
                    }

                    public void onEmailResetResult(String json) {
                        Logger.debug("FindPasswordActivity emailResetPwd = " + json);
                        hideLoading();
                        int code = CommandMessages.parseTypeField(json);
                        // Success shows a toast and closes the screen. Failure keeps every input
                        // in place, so the user can correct it and tap confirm again.
                        if (0 == code) {
                            //更新界面
                            BaseActivity.makeToast(getString(R.string.pwd_reset_success), R.drawable.ic_toast_success);
                            finish();
                        } else {
                            if (!showError(code))
                                BaseActivity.makeToast(getString(R.string.pwd_change_failed), R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onEmailResetError((Throwable) o);
                    }

                    public void onEmailResetError(Throwable error) {
                        hideLoading();
                        Logger.debug("FindPasswordActivity emailResetPwd = " + error.toString());
                        BaseActivity.makeToast(getString(R.string.pwd_change_failed), R.drawable.ic_toast_failed);
                    }
                });
    }

    /**
     * 重置手机密码
     */
    private void resetPwdByMobile() {
        // Sends the typed SMS code and the confirmation password together with the stored account
        // and the unmasked mobile.
        showLoading();
        String securityCode = mobileCodeEt.getText().toString().trim();
        String pwd = inputPwdAgEdt.getText().toString().trim();

        mobileResetSubscription = AccountApi.getInstance()
                .resetPasswordBySms(account, mobile, securityCode, pwd)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onMobileResetResult((String) o);
                    }

                    public void onMobileResetResult(String json) {
                        Logger.debug("FindPasswordActivity mobileResetPwd = " + json);
                        hideLoading();
                        int code = CommandMessages.parseTypeField(json);
                        // Success shows a toast and closes the screen; failure leaves the mobile
                        // stage active for another attempt.
                        if (0 == code) {
                            //更新界面
                            BaseActivity.makeToast(getString(R.string.pwd_reset_success), R.drawable.ic_toast_success);
                            finish();
                        } else {
                            if (!showError(code))
                                BaseActivity.makeToast(getString(R.string.pwd_change_failed), R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onMobileResetError((Throwable) o);
                    }

                    public void onMobileResetError(Throwable error) {
                        hideLoading();
                        Logger.debug("FindPasswordActivity mobileResetPwd = " + error.toString());
                        BaseActivity.makeToast(getString(R.string.pwd_change_failed), R.drawable.ic_toast_failed);
                    }
                });
    }

    /**
     * user has passed email/mobile verify and set new password
     */
    private boolean checkResetInput() {
        // The same network gate as stage one. With no connection, showError(785) runs and no field
        // is checked.
        if (!NetworkUtils.isNetworkConnected()) {
            showError(785);
            return false;
        }

        boolean isValid = false;
        Logger.debug("FindPasswordActivity--prepareForForget  Mode = " + AppState.getCurrentHomeId());
        // Each path requires its contact to be present, then a non-empty code, then a valid
        // password format, then a matching confirmation. && stops at the first failure, so each
        // tap shows only one message. Codes are checked only for emptiness; the server judges
        // their value.
        if (AppState.getCurrentHomeId() == 1) {
            //email
            isValid = !TextUtils.isEmpty(email) && checkEmailCodeInput() && checkPasswordFormat() && checkPasswordMatch();
        } else if (AppState.getCurrentHomeId() == 0) {
            //mobile
            isValid = !TextUtils.isEmpty(mobile) && checkMobileCodeInput() && checkPasswordFormat() && checkPasswordMatch();
        }
        // Stays false when home id is neither 0 nor 1, which blocks any reset request.
        return isValid;
    }

    /**
     * 检测账户输入是否正确
     *
     * @return boolean 输入正确则返回true,反之返回false
     */
    private boolean checkAccountInput() {
        // An empty field gets an inline error. A non-empty field that fails StringUtils.isAccount
        // gets a toast instead. Both cases move focus to the account field.
        if (inputAccountEdt.length() == 0) {
            inputAccountEdt.setError(getString(R.string.account_login_desc));
            inputAccountEdt.requestFocus();
            return false;
        } else if (!StringUtils.isAccount(inputAccountEdt.getText().toString().trim())) {
            makeToast(getString(R.string.account_format_error), R.drawable.ic_toast_notice);
            inputAccountEdt.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * 检测短信验证码输入是否正确
     *
     * @return boolean 输入正确则返回true,反之返回false
     */
    private boolean checkMobileCodeInput() {
        if (mobileCodeEt.length() == 0) {
            mobileCodeEt.setError(getString(R.string.security_code_desc));
            mobileCodeEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 检测验证码输入是否正确
     *
     * @return boolean 输入正确则返回true,反之返回false
     */
    private boolean checkRandomCodeInput() {
        if (randomCodeInput.length() == 0) {
            randomCodeInput.setError(getString(R.string.security_code_desc));
            randomCodeInput.requestFocus();
            return false;
        } else if (!randomCodeInput.getText().toString().trim().equalsIgnoreCase(validationCode)) {
            makeToast(getString(R.string.http_response_code_error), R.drawable.ic_toast_failed);
            return false;
        }
        return true;
    }

    /**
     * 检测邮箱验证码输入是否正确
     *
     * @return boolean 输入正确则返回true,反之返回false
     */
    private boolean checkEmailCodeInput() {
        if (emailSecurityCode.length() == 0) {
            emailSecurityCode.setError(getString(R.string.security_code_desc));
            emailSecurityCode.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 检测密码输入是否正确
     *
     * @return boolean 输入正确则返回true,反之返回false
     */
    private boolean checkPasswordFormat() {
        // Only the first password field is format-checked; the confirmation field only has to
        // equal it.
        if (!StringUtils.isPassword(inputPwdEdt.getText().toString().trim())) {
            makeToast(getString(R.string.password_format_error), R.drawable.ic_toast_notice);
            inputPwdEdt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPasswordMatch() {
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

    private void setHintTextSize(int size) {
        // Builds a sized hint for randomCodeInput only. The span covers the whole string, and the
        // true flag makes size a density-independent value rather than raw pixels.
        SpannableString hintSpan = new SpannableString(getString(R.string.security_code_desc));//define hint text
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);//sp
        hintSpan.setSpan(sizeSpan, 0, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        randomCodeInput.setHint(hintSpan);// set hint text
    }
}
