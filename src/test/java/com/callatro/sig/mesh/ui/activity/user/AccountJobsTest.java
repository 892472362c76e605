/*
 * Drives the app's account jobs through their real screens with Robolectric: starting with a
 * remembered account, logging in, WeChat sign-in, registering by mobile, finding a password and
 * the storage-permission reminder. Each test builds an AppDriver, reaches a screen, then uses the
 * static helpers type, tap, shown and toastIs on whatever activity is on top, so a helper always
 * acts on the current top activity, never on the one a test started from. Accounts and SMS codes
 * are set up or read straight from the server through post and MeshServer.lastCode.
 * AccountRulesTest reuses these helpers, which is why they are static and package-visible.
 */
package com.callatro.sig.mesh.ui.activity.user;

import static com.callatro.sig.mesh.AppDriver.app;
import static com.callatro.sig.mesh.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.server.MeshServer;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.main.PermissionReminderActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The account jobs through their screens against the server stand-in, each with a harmless mistake on the way. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Sets the text directly, so any text watchers on the field run, but no key events are sent
     * and no tap is made.
     */
    static void type(AppDriver d, int id, String text) {
        ((TextView) d.top.findViewById(id)).setText(text);
    }

    /**
     * After the click, the driver runs for 300, so handlers the click posted get to run before the
     * test looks at the screen.
     */
    static void tap(AppDriver d, int id) {
        d.top.findViewById(id).performClick();
        d.run(300);
    }

    /**
     * Reads the current text of a TextView, which may be a hint-free empty string, on the top
     * activity.
     */
    static String shown(AppDriver d, int id) {
        return ((TextView) d.top.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 5000 until the latest toast equals the resource text passed through
     * String.format with args. For example, http_response_user_pwd_error_login with "4" expects
     * that message with 4 filled in. With no args the text still goes through String.format, so a
     * literal percent sign in the resource must be written as "%%".
     */
    static boolean toastIs(AppDriver d, int text, Object... args) {
        return d.runUntil(5000, () -> String.format(d.top.getString(text), args).equals(AppDriver.toast()));
    }

    /** A first start: nothing remembered, so the login screen. */
    static AppDriver loginScreen() {
        // Fails the test unless the login screen is on top within 5000, so every caller starts
        // from LoginActivity.
        AppDriver d = new AppDriver().launch();
        assertTrue(d.reach(LoginActivity.class, 5000));
        return d;
    }

    /** Leaves no WeChat account signed in or installed for the next test. */
    @After
    public void signOut() {
        // The test account and the installed flag are set through static calls, so they are reset
        // after every test whatever the test left behind.
        UMShareAPI.setTestAccount(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setTestInstalled(SHARE_MEDIA.WEIXIN, false);
    }

    /** The remembered account logs in at start (HTTP, control 1) and its home is loaded (controls 3, 4). */
    @Test
    public void startLogsInWithTheRememberedAccountAndLoadsItsHome() throws Exception {
        // The account is only remembered on the device. The start must log it in by itself,
        // because no screen is touched in this test.
        AppDriver.remember("acctjob1start", "abcd1234");
        AppDriver d = new AppDriver().launch();
        assertTrue(d.reach(MainActivity.class, 15000));
        // Reaching MainActivity is not enough: the test also waits until the application holds a
        // non-null home detail.
        assertTrue(d.runUntil(10000, () -> BaseApplication.getInstance().getMeshHomeDetail() != null));
    }

    /** Account, an empty password answered, then the password: the main screen. */
    @Test
    public void loginWithAccountAndPassword() throws Exception {
        // Creates a user-name account (way 2) at the server directly, so only the login screen is
        // exercised.
        post("register", "way=2&user_name=acctjob2login&user_pwd=abcd1234");
        AppDriver d = loginScreen();
        type(d, R.id.account_edt, "acctjob2login");
        // A tap with the password empty is answered by an error on the password field carrying the
        // account_pw_desc text, not by a request.
        tap(d, R.id.login_btn);
        assertEquals(d.top.getString(R.string.account_pw_desc), ((TextView) d.top.findViewById(R.id.pwd_edt)).getError().toString());
        type(d, R.id.pwd_edt, "abcd1234");
        // The second tap on the login button is made only after 3100 of driver time has run. Every
        // repeat login tap in these tests waits this long.
        d.run(3100);
        tap(d, R.id.login_btn);
        assertTrue(d.reach(MainActivity.class, 15000));
    }

    /** WeChat with no signed-in account fails; with one it logs in (way 4), and the next start logs in by itself. */
    @Test
    public void weChatSignIn() throws Exception {
        AppDriver d = loginScreen();
        // The app is installed but no account is signed in, so the first tap must be refused with
        // the qq_login_authorize_error toast, a string shared with QQ.
        UMShareAPI.setTestInstalled(SHARE_MEDIA.WEIXIN, true);
        tap(d, R.id.ib_login_wx);
        assertTrue(toastIs(d, R.string.qq_login_authorize_error));
        // openid, access_token and refreshToken are the keys the test hands to the sign-in,
        // standing for a signed-in WeChat account.
        Map<String, String> account = new HashMap<>();
        account.put("openid", "wxacctjob3openid");
        account.put("access_token", "wxaccess3");
        account.put("refreshToken", "wxrefresh3");
        UMShareAPI.setTestAccount(SHARE_MEDIA.WEIXIN, account);
        d.run(3100);
        tap(d, R.id.ib_login_wx);
        assertTrue(d.reach(MainActivity.class, 15000));
        // Closing and launching anew checks that the WeChat login was remembered: the fresh start
        // must reach MainActivity without the login screen.
        d.close();
        assertTrue(new AppDriver().launch().reach(MainActivity.class, 15000));
    }

    /** Chinese region: mobile, SMS code with countdown, a wrong code answered, back to login with the account filled in. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void registerByMobile() {
        AppDriver d = loginScreen();
        tap(d, R.id.register_btn);
        type(d, R.id.register_mobile_number_et, "13800000005");
        tap(d, R.id.register_mobile_code_tv);
        // Tapping the code button both requests an SMS code and starts a countdown. The wait ends
        // when the button reads get_code_ag formatted with 119.
        assertTrue(d.runUntil(5000, () -> shown(d, R.id.register_mobile_code_tv).equals(String.format(d.top.getString(R.string.get_code_ag), 119))));
        // lastCode maps a mobile number to the SMS code the server last issued for it.
        String code = MeshServer.lastCode.get("13800000005");
        // Picks a code sure to be wrong: "111111" if the real code is "000000", otherwise
        // "000000".
        type(d, R.id.register_mobile_code_et, code.equals("000000") ? "111111" : "000000");
        type(d, R.id.input_pwd_edt, "abcd1234");
        type(d, R.id.input_pwd_ag_edt, "abcd1234");
        tap(d, R.id.register_confirm_btn);
        assertTrue(toastIs(d, R.string.http_response_sms_code_error));
        type(d, R.id.register_mobile_code_et, code);
        // The confirm button is tapped again only after 2100 have run, the pause these tests keep
        // on the confirm buttons.
        d.run(2100);
        tap(d, R.id.register_confirm_btn);
        // A successful registration returns to the login screen with the mobile number already in
        // the account field and a register_success toast.
        assertTrue(d.reach(LoginActivity.class, 5000));
        assertEquals("13800000005", shown(d, R.id.account_edt));
        assertTrue(toastIs(d, R.string.register_success));
    }

    /** Account + picture code (a wrong one answered), the mobile the server holds, SMS code, new password; login with it. */
    @Test
    public void findPasswordByMobile() throws Exception {
        // Builds a mobile account at the server before the screens run: an SMS code for type 0,
        // then a way-0 registration that uses that code.
        post("sms", "sms_mobile=13800000006&sms_type=0");
        post("register", "way=0&sms_mobile=13800000006&sms_type=0&user_pwd=abcd1234&sms_code=" + MeshServer.lastCode.get("13800000006"));
        AppDriver d = loginScreen();
        tap(d, R.id.forget_pwd_btn);
        type(d, R.id.input_account_edt, "13800000006");
        tap(d, R.id.random_code_get_btn);
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.random_code_vc).isShown()));
        type(d, R.id.random_code_input, "0000");
        tap(d, R.id.find_pwd_confirm_btn);
        assertTrue(toastIs(d, R.string.http_response_code_error));
        // The picture code view exposes its current code as its content description, so the right
        // code is read from there after the wrong "0000" is refused.
        type(d, R.id.random_code_input, d.top.findViewById(R.id.random_code_vc).getContentDescription().toString());
        d.run(2100);
        tap(d, R.id.find_pwd_confirm_btn);
        // The next step shows the mobile number the server holds, masked as "138****0006": the
        // first three and last four digits are kept.
        assertTrue(d.runUntil(5000, () -> "138****0006".equals(shown(d, R.id.register_mobile_number_et))));
        tap(d, R.id.register_mobile_code_tv);
        assertTrue(d.runUntil(5000, () -> MeshServer.lastCode.containsKey("13800000006")));
        type(d, R.id.register_mobile_code_et, MeshServer.lastCode.get("13800000006"));
        type(d, R.id.input_pwd_edt, "newpass123");
        type(d, R.id.input_pwd_ag_edt, "newpass123");
        d.run(2100);
        tap(d, R.id.find_pwd_confirm_btn);
        // The reset ends on the login screen with pwd_reset_success, and the new password must
        // then log in.
        assertTrue(d.reach(LoginActivity.class, 5000));
        assertTrue(toastIs(d, R.string.pwd_reset_success));
        type(d, R.id.account_edt, "13800000006");
        type(d, R.id.pwd_edt, "newpass123");
        tap(d, R.id.login_btn);
        assertTrue(d.reach(MainActivity.class, 15000));
    }

    /** Storage refused for good at start: the reminder; "go set" opens the app's settings page, "not set" leaves the app. */
    @Test
    public void permanentlyRefusedStorageShowsTheReminder() {
        // Starts the package's launcher activity by its launch intent and keeps it as start. The
        // last check needs this activity to be finishing as well.
        AppDriver d = new AppDriver().start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Activity start = d.top;
        // Answers the last permission request with its own request code and permissions, but with
        // a single PERMISSION_DENIED result.
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                shadowOf(start).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(d.reach(PermissionReminderActivity.class, 3000));
        assertEquals(d.top.getString(R.string.write_read_perm), shown(d, R.id.permission_name));
        d.top.findViewById(R.id.go_set).performClick();
        // Go set opens the system details page for this app: the action is
        // ACTION_APPLICATION_DETAILS_SETTINGS and the data is "package:" plus the package name.
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        d.top.findViewById(R.id.not_set).performClick();
        // Both the reminder and the start activity must be finishing, which is what leaving the
        // app means here.
        assertTrue(d.top.isFinishing() && start.isFinishing());
    }
}
