/*
 * Lets the signed-in user change their nickname. The screen shows the current nickname, validates
 * the edited text and sends it with the stored account name and login token through AccountApi. On
 * success it saves the nickname locally and closes. The binding class routes clicks to
 * onViewClicked, which sends the confirm button to submitNickname and the back arrow to
 * onBackPressed. The activity registers with ActivityStack on create and removes itself on back,
 * and the update request's subscription is kept in a field so it can be released in onDestroy.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import rx.Subscription;

import butterknife.BindView;
import butterknife.OnClick;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.EditTextUtil;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;

public class UserNicknameActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.input_nickname)
    LoginAutoCompleteEdit inputNickName;
    @BindView(R.id.confirm_btn)
    TextView confirmBtn;

    /**
     * Holds the latest nickname update request. It is null until the first submit and is replaced
     * on each later submit.
     */
    private Subscription nicknameSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_nickname;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.nickname_change));
        String nickname = AppConfig.getNickname();
        inputNickName.setText(nickname);
        // setSelection puts the cursor after the prefilled nickname. If getNickname returned null,
        // length() throws a NullPointerException, and the catch logs it instead of crashing the
        // screen.
        try {
            inputNickName.setSelection(nickname.length());
        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    /**
     * Removes this activity from ActivityStack before the normal back handling finishes it. The
     * success path of the update also leaves the screen through here.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Passes the pending update, if any, to the base class's unsubscribe before teardown. The
        // field is still null when no submit happened.
        unsubscribe(nicknameSubscription);
        super.onDestroy();
    }

    @OnClick({R.id.toolbar_back, R.id.confirm_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                submitNickname();
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Validation runs before showLoading, so rejected input never shows the loading indicator.
     * Every exit after showLoading calls hideLoading.
     */
    private void submitNickname() {
        if (!validateInput()) return;
        showLoading();
        // The text is trimmed, so " abc " is sent and saved as "abc". The illegal-character check
        // in validateInput used the same trimmed text.
        final String nickname = inputNickName.getText().toString().trim();

        String account = AppConfig.getAccountName();
        String token = AppConfig.getLoginToken();
        // Without a stored account or token the request can't be built. The attempt then ends as a
        // failed change without contacting the server.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            hideLoading();
            makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
            return;
        }
        nicknameSubscription = AccountApi.getInstance()
                .updateNickname(account, token, nickname)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        String response = (String) o;
                        Logger.debug("UserNicknameActivity--modifyNickname = " + response);
                        hideLoading();
                        // Only a type field of 0 counts as success. The nickname is then written
                        // to secure preferences under "nickname", and onBackPressed closes the
                        // screen.
                        int result = CommandMessages.parseTypeField(response);
                        if (result == 0) {
                            SecurePrefs.putString(BaseApplication.context(), "nickname", nickname);
                            makeResToastInstance(R.string.change_success, R.drawable.ic_toast_success);
                            onBackPressed();
                        } else {
                            // showError returns false when it does not handle the code. Only in
                            // that case does the generic failure toast appear, so one message is
                            // shown per failure.
                            if (!showError(result)) {
                                makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
                            }
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // An error from the request ends here. It is logged and shown as the same
                        // generic failure as a rejected change.
                        Throwable throwable = (Throwable) o;
                        Logger.debug("UserNicknameActivity--modifyNickname = " + throwable.toString());
                        hideLoading();
                        makeResToastInstance(R.string.change_failed, R.drawable.ic_toast_failed);
                    }
                });
    }

    /**
     * The checks run in order: network, then empty input, then illegal characters. The first
     * failure shows its own message and returns false, and the two input checks also move focus
     * back to the nickname field.
     */
    private boolean validateInput() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(785);
            return false;
        }
        if (EditTextUtil.isEmpty(inputNickName)) {
            makeToast(getString(R.string.nickname_input), R.drawable.ic_toast_notice);
            inputNickName.requestFocus();
            return false;
        }

        if (StringUtils.hasIllegalChars(inputNickName.getText().toString().trim())) {
            makeToast(getString(R.string.account_error), R.drawable.ic_toast_notice);
            inputNickName.requestFocus();
            return false;
        }
        return true;
    }
}
