/*
 * Lets the signed-in user bind or change the account's email or mobile number, first proving
 * ownership of an already saved address with a one-time code when one exists. initViews reads the
 * intent extra and the saved values from SecurePrefs, then shows a chooser, a single verification
 * form, or the entry form for a new value. The confirm button runs whichever Task sits in
 * currentAction: verifyCodeAction until a code is accepted, then submitAction. A successful
 * verification stores a server "secret" that the update request sends along. Every request runs
 * through AccountApi observables whose subscriptions are released in onDestroy.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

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
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.control.Task;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;

import java.util.concurrent.TimeUnit;

public class UserMobileEmailActivity extends BaseActivity {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.register_mobile_number_et)
    LoginAutoCompleteEdit mobileNumberEt;
    @BindView(R.id.register_mobile_code_et)
    AppCompatEditText mobileCodeEt;
    @BindView(R.id.register_mobile_code_tv)
    TextView mobileCodeTv;
    @BindView(R.id.input_email)
    LoginAutoCompleteEdit emailAccountEt;
    @BindView(R.id.input_security_code)
    LoginAutoCompleteEdit emailCodeEt;

    @BindView(R.id.email_random_code_get_btn)
    TextView emailRandomCodeGetBtn;

    @BindView(R.id.mobile_code_layout)
    LinearLayout layoutMobileCode;
    @BindView(R.id.verification_email)
    LinearLayout layoutEmailVerify;
    /**
     * Built by createHintSpan and shared as the hint of both code inputs; it stays null in a
     * Chinese locale, where the layout's own hint is kept.
     */
    private SpannableString hintSpan;
    @BindView(R.id.verify_way_layout)
    LinearLayout layoutVerifyWay;
    @BindView(R.id.verify_by_email_layout)
    LinearLayout layoutVerifyByEmail;
    @BindView(R.id.verify_by_mobile_layout)
    LinearLayout layoutVerifyByMobile;
    @BindView(R.id.confirm_btn)
    TextView confirmBtn;
    /**
     * Kept so onDestroy can unsubscribe each pending request; each field holds only the most
     * recent request of its kind.
     */
    private Subscription mobileCodeSub;
    private Subscription emailCodeSub;
    private Subscription matchMobileSub;
    private Subscription matchEmailSub;
    private Subscription updateSub;
    /**
     * Read from the "userBindType" extra, defaulting to 3, and passed unchanged to every send,
     * verify and update call.
     */
    private int smsType;

    private CountDownTimer countDownTimer;
    /**
     * Read once in initViews; an empty string means nothing is bound yet. These values pick the
     * starting screen and fill the read-only address during verification.
     */
    private String savedMobile;
    private String savedEmail;
    /**
     * Copied from the input when the update is sent, so the success handler stores the value that
     * was submitted even if the field changes while the request is in flight.
     */
    private String mobileNumber;
    private String email;
    /**
     * Filled by resetInputs from a verification response; it stays null when nothing was saved, so
     * that path submits the update with a null secret.
     */
    private String secret;
    /**
     * True only when smsType is 3. It decides which value is being bound or changed, not which
     * channel proves ownership; with only an email saved, a mobile change is still verified by
     * email.
     */
    private boolean emailBind;

    /**
     * What the confirm button runs. It stays null until initViews or a verify choice sets it, and
     * while it is null a tap does nothing.
     */
    private Task currentAction;
    /**
     * Routes by the global AppState home id that verifyByMobile sets to 0 and verifyByEmail sets
     * to 1. For any other value it sends nothing.
     */
    Task verifyCodeAction = new Task() {
        @Override
        public void execute() {
            if (AppState.getCurrentHomeId() == 0) {
                matchMobileCode();
            } else if (AppState.getCurrentHomeId() == 1) {
                matchEmailCode();
            }
        }
    };
    Task submitAction = new Task() {
        @Override
        public void execute() {
            updateMobileOrEmail();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_mobie_email;
    }

    @Override
    protected void initViews() {
        // A missing extra yields 3, so the screen defaults to email binding.
        smsType = getIntent().getIntExtra("userBindType", 3);
        emailBind = smsType == 3;
        savedMobile = SecurePrefs.getStringWithDefault(BaseApplication.context(), "mobile", "");
        savedEmail = SecurePrefs.getStringWithDefault(BaseApplication.context(), "email", "");
        if (emailBind) {
            toolbarTitle.setText(TextUtils.isEmpty(savedEmail) ? getString(R.string.email_bind) : getString(R.string.email_modify));
        } else {
            toolbarTitle.setText(TextUtils.isEmpty(savedMobile) ? getString(R.string.phone_bind) : getString(R.string.mobile_change));
        }
        // Both address fields start locked; they open for typing only when nothing is saved or
        // after resetInputs accepts a code.
        mobileNumberEt.setIsEdit(false);
        emailAccountEt.setIsEdit(false);

        // Three cases. With only one address saved, verification uses it directly. With neither
        // saved, the screen goes straight to entering the new value. With both saved, the user
        // picks the channel from the chooser.
        if (TextUtils.isEmpty(savedMobile) || TextUtils.isEmpty(savedEmail)) {
            if (!TextUtils.isEmpty(savedEmail)) {
                verifyByEmail();
            } else if (!TextUtils.isEmpty(savedMobile)) {
                verifyByMobile();
            } else {
                // With nothing to verify against, confirm submits at once, and no secret is ever
                // obtained.
                confirmBtn.setText(getString(emailBind ? R.string.email_bind : R.string.phone_bind));
                toolbarTitle.setText(getString(emailBind ? R.string.email_bind : R.string.phone_bind));

                RxViewActions.gone(layoutEmailVerify).call(emailBind);
                RxViewActions.gone(layoutMobileCode).call(!emailBind);
                mobileNumberEt.setIsEdit(true);
                emailAccountEt.setIsEdit(true);
                // The mobile field is cleared and enabled here, but the email field is not
                // cleared.
                mobileNumberEt.setText(null);
                mobileNumberEt.setEnabled(true);
                RxViewActions.gone(layoutVerifyWay).call(false);
                RxViewActions.gone(confirmBtn).call(true);
                currentAction = submitAction;
            }
        } else {
            // Both addresses exist, so the chooser layouts are switched on and verifyByMobile or
            // verifyByEmail is left to the user's tap.
            RxViewActions.gone(layoutVerifyWay).call(true);
            RxViewActions.gone(layoutVerifyByEmail).call(true);
            RxViewActions.gone(layoutVerifyByMobile).call(true);
            currentAction = verifyCodeAction;
        }
        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a double tap
        // cannot send the same request twice. The Task is looked up at tap time, so later changes
        // to currentAction take effect without re-subscribing.
        RxViewActions.clicks(confirmBtn).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void t) {
                if (currentAction != null) {
                    currentAction.execute();
                }
            }
        });
        // German, Spanish, French and Italian get a 10 dp hint and other non-Chinese languages 12
        // dp, presumably so longer translations still fit in the code inputs.
        if (!DeviceUtil.isChineseLanguage(this)) {
            String language = DeviceUtil.getLanguageTag();
            if (language.equals("de") || language.equals("es") || language
                    .equals("fr") || language.equals("it")) {
                createHintSpan(10);
            } else {
                createHintSpan(12);
            }
            mobileCodeEt.setHint(hintSpan);
            emailCodeEt.setHint(hintSpan);
        }
    }

    @Override
    protected void initData() {

    }


    /**
     * Bound by Butter Knife. The two "get code" taps send a code, and the chooser rows switch the
     * screen into a verification form.
     */
    @OnClick({R.id.toolbar_back, R.id.register_mobile_code_tv, R.id.verify_by_mobile_layout, R.id.verify_by_email_layout, R.id.email_random_code_get_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.register_mobile_code_tv:
                getMobileCode();
                break;
            case R.id.email_random_code_get_btn:
                getEmailCode();
                break;
            case R.id.verify_by_mobile_layout:
                verifyByMobile();
                break;
            case R.id.verify_by_email_layout:
                verifyByEmail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityStack so onBackPressed can remove this activity from that stack
        // as well.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Runs both on a back tap and after a successful update, so both exits leave through
        // ActivityStack.
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }


    /**
     * Switches to proving ownership of the saved mobile. The number is filled in and disabled so
     * the code goes to the saved number, and confirm now runs verifyCodeAction, which reads the
     * home id set here.
     */
    private void verifyByMobile() {
        Logger.debug("UserMobileEmailActivity--verifyByMobile ");

        // Global state shared with verifyCodeAction and the countdown ticks; 0 selects the mobile
        // branch in both.
        AppState.setCurrentHomeId(0);
        mobileNumberEt.setText(savedMobile);
        mobileNumberEt.setEnabled(false);
        RxViewActions.gone(layoutVerifyWay).call(false);
        RxViewActions.gone(layoutMobileCode).call(true);
        RxViewActions.gone(layoutEmailVerify).call(false);
        RxViewActions.gone(confirmBtn).call(true);
        currentAction = verifyCodeAction;
    }

    /**
     * Email twin of verifyByMobile. Home id 1 routes confirm to matchEmailCode and points the
     * countdown at the email button.
     */
    private void verifyByEmail() {
        Logger.debug("UserMobileEmailActivity--verifyByEmail ");
        AppState.setCurrentHomeId(1);
        emailAccountEt.setText(savedEmail);
        emailAccountEt.setEnabled(false);
        RxViewActions.gone(layoutVerifyWay).call(false);
        RxViewActions.gone(layoutEmailVerify).call(true);
        RxViewActions.gone(layoutMobileCode).call(false);
        RxViewActions.gone(confirmBtn).call(true);
        currentAction = verifyCodeAction;
    }

    /**
     * Sends the new address along with the entered code and the secret from verification. Which
     * pair is sent follows emailBind. When any check fails the observable stays null, and the
     * failed-change toast appears on top of the field error.
     */
    private void updateMobileOrEmail() {
        Observable<String> observable = null;
        // SmsType 3.修改邮箱
        if (emailBind) {
            if (checkEmailInput()) {
                // The code is read before checkEmailCode, but an empty code is never sent because
                // that check stops the request first.
                String code = emailCodeEt.getText().toString().trim();
                if (checkEmailCode()) {
                    showLoading();
                    email = emailAccountEt.getText().toString().trim();
                    Logger.debug("UserMobileEmailActivity--updateEmail smsType= " + smsType);
                    observable = AccountApi.getInstance().updateMail(
                            AppConfig.getAccountName(),
                            AppConfig.getLoginToken(),
                            email,
                            smsType,
                            code,
                            secret);
                }
            }
        } else {
            if (checkMobileInput()) {
                String code = mobileCodeEt.getText().toString().trim();
                if (checkMobileCode()) {
                    showLoading();
                    mobileNumber = mobileNumberEt.getText().toString().trim();
                    Logger.debug("UserMobileEmailActivity--updateEmail smsType= " + smsType);
                    observable = AccountApi.getInstance().updateMobile(
                            AppConfig.getAccountName(),
                            AppConfig.getLoginToken(),
                            mobileNumber,
                            smsType,
                            code,
                            secret);
                }
            }
        }
        // A null observable means the input failed a check, so nothing is subscribed and only the
        // failure feedback runs.
        if (observable != null) {
            updateSub = observable.subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    Logger.debug("UserMobileEmailActivity--updateMobileOrEmail = " + result);
                    hideLoading();
                    // 0 means success. For other codes showError is tried first, and the generic
                    // failed toast appears only when showError returns false.
                    int code = CommandMessages.parseTypeField(result);
                    if (code == 0) {
                        if (emailBind) {
                            // Saving the new value here is what the next visit to this screen
                            // reads as savedEmail or savedMobile.
                            SecurePrefs.putString(BaseApplication.context(), "email", email);
                        } else {
                            SecurePrefs.putString(BaseApplication.context(), "mobile", mobileNumber);
                        }
                        makeResToastInstance(R.string.change_success, R.drawable.ic_toast_success);
                        // Closes the screen after success, so the stale saved-address fields are
                        // never used again.
                        onBackPressed();
                    } else if (!showError(code)) {
                        makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    hideLoading();
                    Logger.debug("UserMobileEmailActivity--updateMobileOrEmail = " + throwable.toString());
                    makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
                }
            });
        } else {
            hideLoading();
            makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
        }

    }

    /**
     * Asks the server to email a code to the address in the email field. The network is checked
     * here and again inside checkEmailInput, and a null language from DeviceUtil aborts with the
     * failure toast.
     */
    private void getEmailCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            // 785: no network
            showError(785);
        } else {
            String language = DeviceUtil.getSimpleLanguage();
            if (checkEmailInput() && language != null) {
                showLoading();
                // This local shadows the email field, which stays untouched until an update is
                // submitted.
                String email = emailAccountEt.getText().toString().trim();
                // SmsType 3.修改邮箱
                emailCodeSub = AccountApi.getInstance().sendMailWithToken(
                        AppConfig.getAccountName(),
                        AppConfig.getLoginToken(),
                        email,
                        smsType,
                        language).subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        Logger.debug("UserMobileEmailActivity--getEmailCode = " + result);
                        // Focus moves to the code input whether or not the send succeeded.
                        emailCodeEt.requestFocus();

                        hideLoading();
                        int code = CommandMessages.parseTypeField(result);
                        if (code == 0) {
                            makeResToastInstance(R.string.email_success, R.drawable.ic_toast_success);
                            // The button is greyed out and disabled until the countdown's onFinish
                            // or resetInputs enables it again.
                            emailRandomCodeGetBtn.setTextColor(Color.LTGRAY);
                            emailRandomCodeGetBtn.setEnabled(false);
                            startCountDown();
                        } else if (!showError(CommandMessages.parseTypeField(result))) {
                            makeResToastInstance(R.string.send_email_security_code_fail, R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        Logger.debug("UserMobileEmailActivity--matchMobileCode = " + throwable.getMessage());
                        makeResToastInstance(R.string.send_email_security_code_fail, R.drawable.ic_toast_failed);
                    }
                });
            } else {
                makeResToastInstance(R.string.send_email_security_code_fail, R.drawable.ic_toast_failed);
            }
        }
    }

    /**
     * Checks the emailed code for the address in the email field, which during verification is the
     * saved, disabled address. Only the accepted code opens the entry form; any other result
     * leaves the form as it is.
     */
    private void matchEmailCode() {
        if (checkEmailInput()) {
            String email = emailAccountEt.getText().toString().trim();
            String emailCode = emailCodeEt.getText().toString().trim();
            if (checkEmailCode()) {
                showLoading();
                matchEmailSub = AccountApi.getInstance().verifyMailCode(
                        AppConfig.getAccountName(),
                        AppConfig.getLoginToken(),
                        email,
                        smsType,
                        emailCode).subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        Logger.debug("UserMobileEmailActivity--matchEmailCode = " + result);

                        hideLoading();
                        int code = CommandMessages.parseTypeField(result);
                        // 69: email code accepted
                        if (code == 69) {
                            // The accepted response carries the secret that resetInputs stores for
                            // the update.
                            resetInputs(result);
                        } else if (!showError(code)) {
                            makeResToastInstance(R.string.http_response_code_invaild, R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        Logger.debug("UserMobileEmailActivity--matchEmailCode = " + throwable.toString());
                        makeResToastInstance(R.string.http_response_code_invaild, R.drawable.ic_toast_failed);
                    }
                });
            }
        }
    }

    /**
     * SMS twin of getEmailCode, but without a language argument. It relies on checkMobileInput
     * alone for the network check and shows its toasts through makeToast with resolved strings.
     */
    private void getMobileCode() {
        if (checkMobileInput()) {
            showLoading();
            String mobile = mobileNumberEt.getText().toString().trim();
            // SmsType 3.修改邮箱
            mobileCodeSub = AccountApi.getInstance().sendSmsWithToken(
                    AppConfig.getAccountName(),
                    AppConfig.getLoginToken(),
                    mobile,
                    smsType).subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    Logger.debug("UserMobileEmailActivity--getMobileCode = " + result);
                    mobileCodeEt.requestFocus();
                    hideLoading();
                    int code = CommandMessages.parseTypeField(result);
                    if (code == 0) {
                        makeToast(getString(R.string.mobile_success), R.drawable.ic_toast_success);
                        mobileCodeTv.setTextColor(Color.LTGRAY);
                        mobileCodeTv.setEnabled(false);
                        startCountDown();
                    } else if (!showError(code)) {
                        makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    hideLoading();
                    Logger.error(throwable.toString());
                    makeToast(getString(R.string.get_security_code_fail), R.drawable.ic_toast_failed);
                }
            });
        }

    }

    /**
     * Checks the SMS code for the number in the mobile field. As with email, only the accepted
     * code moves the screen on to entering the new value.
     */
    private void matchMobileCode() {
        if (checkMobileInput()) {
            String mobile = mobileNumberEt.getText().toString().trim();
            String mobileCode = mobileCodeEt.getText().toString().trim();
            if (checkMobileCode()) {
                showLoading();
                matchMobileSub = AccountApi.getInstance().verifySmsCode(
                        AppConfig.getAccountName(),
                        AppConfig.getLoginToken(),
                        mobile,
                        smsType,
                        mobileCode).subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        Logger.debug("UserMobileEmailActivity--matchMobileCode = " + result);
                        hideLoading();
                        int code = CommandMessages.parseTypeField(result);
                        // 60: mobile code accepted
                        if (code == 60) {
                            resetInputs(result);
                        } else if (!showError(code)) {
                            makeResToastInstance(R.string.http_response_code_invaild, R.drawable.ic_toast_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        Logger.debug("UserMobileEmailActivity--matchMobileCode = " + throwable.toString());
                        makeResToastInstance(R.string.http_response_code_invaild, R.drawable.ic_toast_failed);
                    }
                });
            }
        }
    }

    /**
     * Runs after a code is accepted. It keeps the secret, resets the countdown and code button,
     * and opens the form for the new value chosen by emailBind rather than by the channel just
     * verified.
     */
    private void resetInputs(String result) {
        // fastjson parses the raw response and reads its "secret" key. A response without that key
        // leaves secret null.
        secret = com.alibaba.fastjson.JSON.parseObject(result).getString("secret");
        // Cancelling stops onFinish from running later, so the button is restored directly below
        // and can request a code for the new address right away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (emailBind) {
            emailAccountEt.setIsEdit(true);
            emailAccountEt.setText(null);
            emailAccountEt.setEnabled(true);
            emailAccountEt.requestFocus();
            emailCodeEt.setText(null);
            emailRandomCodeGetBtn.setText(getString(R.string.get_code));
            emailRandomCodeGetBtn.setTextColor(ContextCompat.getColor(this, R.color.tool_bar));
            emailRandomCodeGetBtn.setEnabled(true);
            confirmBtn.setText(getString(R.string.email_modify));
            RxViewActions.gone(layoutMobileCode).call(false);
            RxViewActions.gone(layoutEmailVerify).call(true);
        } else {
            mobileNumberEt.setIsEdit(true);
            mobileNumberEt.setText(null);
            mobileNumberEt.setEnabled(true);
            mobileNumberEt.requestFocus();
            mobileCodeEt.setText(null);
            mobileCodeTv.setText(getString(R.string.get_code));
            mobileCodeTv.setTextColor(ContextCompat.getColor(this, R.color.tool_bar));
            mobileCodeTv.setEnabled(true);
            confirmBtn.setText(getString(R.string.mobile_change));
            RxViewActions.gone(layoutMobileCode).call(true);
            RxViewActions.gone(layoutEmailVerify).call(false);
        }
        // From here on confirm submits the update, and the countdown labels follow emailBind
        // instead of the home id.
        currentAction = submitAction;
    }

    /**
     * Counts 120 seconds before a new code may be requested, updating the label on the button that
     * sent the code. The target is chosen by currentAction: during verification by the home id,
     * after resetInputs by emailBind.
     */
    private void startCountDown() {
        Logger.debug("UserMobileEmailActivity--startTimeDown start");
        // 120000 ms in 1000 ms steps; a tick with 119500 ms left shows 119 through integer
        // division.
        countDownTimer = new CountDownTimer(120000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Guards against touching views once the activity is finishing; onDestroy also
                // cancels the timer.
                if (!isFinishing()) {
                    if (currentAction == verifyCodeAction) {
                        if (AppState.getCurrentHomeId() == 0) {
                            if (mobileCodeTv != null) {
                                mobileCodeTv.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                            }
                        } else if (AppState.getCurrentHomeId() == 1) {
                            if (emailRandomCodeGetBtn != null) {
                                emailRandomCodeGetBtn.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                            }
                        }
                    } else if (currentAction == submitAction) {
                        if (emailBind) {
                            if (emailRandomCodeGetBtn != null) {
                                emailRandomCodeGetBtn.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                            }
                        } else {
                            if (mobileCodeTv != null) {
                                mobileCodeTv.setText(String.format(getString(R.string.get_code_ag), String.valueOf(millisUntilFinished / 1000)));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Restores the same button the ticks were labelling, so the user can ask for
                // another code.
                if (!isFinishing()) {
                    if (currentAction == verifyCodeAction) {
                        if (AppState.getCurrentHomeId() == 0) {
                            mobileCodeTv.setEnabled(true);
                            mobileCodeTv.setTextColor(ContextCompat.getColor(UserMobileEmailActivity.this, R.color.tool_bar));
                            mobileCodeTv.setText(getString(R.string.get_code));
                        } else if (AppState.getCurrentHomeId() == 1) {
                            emailRandomCodeGetBtn.setEnabled(true);
                            emailRandomCodeGetBtn.setTextColor(ContextCompat.getColor(UserMobileEmailActivity.this, R.color.tool_bar));
                            emailRandomCodeGetBtn.setText(getString(R.string.get_code));
                        }
                    } else if (currentAction == submitAction) {
                        if (emailBind) {
                            emailRandomCodeGetBtn.setEnabled(true);
                            emailRandomCodeGetBtn.setTextColor(ContextCompat.getColor(UserMobileEmailActivity.this, R.color.tool_bar));
                            emailRandomCodeGetBtn.setText(getString(R.string.get_code));
                        } else {
                            mobileCodeTv.setEnabled(true);
                            mobileCodeTv.setTextColor(ContextCompat.getColor(UserMobileEmailActivity.this, R.color.tool_bar));
                            mobileCodeTv.setText(getString(R.string.get_code));
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Validates the email field in order: network, then non-empty, then format. The first failure
     * shows its message, moves focus there and returns false. Getting a code, verifying and
     * updating all rely on it.
     */
    private boolean checkEmailInput() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        }

        // length() counts the raw text, while the format check trims it, so a field holding only
        // spaces gets past this check and reaches isEmail.
        if (emailAccountEt.length() == 0) {
            emailAccountEt.setError(getString(R.string.email_desc));
            emailAccountEt.requestFocus();
            return false;
        } else {
            if (!StringUtils.isEmail(emailAccountEt.getText().toString().trim())) {
                makeToast(getString(R.string.http_response_email_invaild), R.drawable.ic_toast_notice);
                emailAccountEt.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Mobile version of checkEmailInput with the same order: network, then non-empty, then phone
     * format.
     */
    private boolean checkMobileInput() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        }
        if (mobileNumberEt.length() == 0) {
            mobileNumberEt.setError(getString(R.string.input_mobile));
            mobileNumberEt.requestFocus();
            return false;
        } else {
            if (!StringUtils.isPhoneNumber(mobileNumberEt.getText().toString().trim())) {
                makeToast(getString(R.string.mobile_format_error), R.drawable.ic_toast_notice);
                mobileNumberEt.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Only requires the code to be present; its content is judged by the server.
     */
    private boolean checkMobileCode() {
        if (mobileCodeEt.length() == 0) {
            mobileCodeEt.setError(getString(R.string.security_code_desc));
            mobileCodeEt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkEmailCode() {
        if (emailCodeEt.length() == 0) {
            emailCodeEt.setError(getString(R.string.security_code_desc));
            emailCodeEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sizes the whole hint string at textSize; the span covers from 0 to length, so every
     * character uses the new size.
     */
    private void createHintSpan(int textSize) {
        hintSpan = new SpannableString(getString(R.string.security_code_desc));
        // The true argument makes the size density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
        hintSpan.setSpan(sizeSpan, 0, hintSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Stops the countdown and releases every stored request, so no callback runs against a
     * destroyed activity. Unsubscribing is handed to the inherited unsubscribe helper, which
     * receives null for any request that was never made.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        unsubscribe(emailCodeSub);
        unsubscribe(mobileCodeSub);
        unsubscribe(matchEmailSub);
        unsubscribe(matchMobileSub);
        unsubscribe(updateSub);

        super.onDestroy();
    }
}
