/*
 * Checks the rules the account screens rely on: the StringUtils field checks, the server's login
 * refusals, what a start does when the remembered login fails or there is no network, and the
 * lifetime of a QQ sign-in. The tests reuse the screen helpers from AccountJobsTest and set state
 * directly, either through server posts or through SecurePrefs, before launching.
 */
package com.callatro.sig.mesh.ui.activity.user;

import static com.callatro.sig.mesh.AppDriver.app;
import static com.callatro.sig.mesh.ui.activity.user.AccountJobsTest.loginScreen;
import static com.callatro.sig.mesh.AppDriver.post;
import static com.callatro.sig.mesh.ui.activity.user.AccountJobsTest.shown;
import static com.callatro.sig.mesh.ui.activity.user.AccountJobsTest.tap;
import static com.callatro.sig.mesh.ui.activity.user.AccountJobsTest.toastIs;
import static com.callatro.sig.mesh.ui.activity.user.AccountJobsTest.type;
import static com.callatro.sig.mesh.util.StringUtils.isAccount;
import static com.callatro.sig.mesh.util.StringUtils.isPassword;
import static com.callatro.sig.mesh.util.StringUtils.isPhoneNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The rules the account jobs rest on: field checks, the server's refusals, what a start falls back to, sign-in expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The QQ test account and installed flag are set statically, so they are cleared after every
     * test.
     */
    @After
    public void signOut() {
        UMShareAPI.setTestAccount(SHARE_MEDIA.QQ, null);
        UMShareAPI.setTestInstalled(SHARE_MEDIA.QQ, false);
    }

    /**
     * By these cases, an account needs at least 6 characters and at most 30 ("abc12" and a
     * 31-character name fail). An underscore is refused, while dots, hyphens and an @ pass. A
     * password needs both letters and digits and 8 to 20 characters: "abc1234" (7) and
     * "A12345678901234567890" (21) fail, and so does a "!". A phone number is 11 digits starting
     * with 1.
     */
    @Test
    public void fieldChecks() {
        assertTrue(isAccount("abc123") && isAccount("13800000000") && isAccount("a.b-c@mail.example.com"));
        assertFalse(isAccount("abc12") || isAccount("abc_123") || isAccount("a234567890123456789012345678901"));
        assertTrue(isPassword("abcd1234") && isPassword("A1234567890123456789"));
        assertFalse(isPassword("abcdefgh") || isPassword("12345678") || isPassword("abc1234") || isPassword("abcd1234!")
                || isPassword("A12345678901234567890"));
        assertTrue(isPhoneNumber("13800000000"));
        assertFalse(isPhoneNumber("23800000000") || isPhoneNumber("1380000000"));
    }

    /** Wrong password with the tries left, locked at the fifth wrong one, unknown account. */
    @Test
    public void serverRefusalsOnTheLoginScreen() throws Exception {
        // Creates the account at the server directly, so the lock count starts at zero.
        post("register", "way=2&user_name=acctrulelock&user_pwd=abcd1234");
        AppDriver d = loginScreen();
        type(d, R.id.account_edt, "acctrulelock");
        type(d, R.id.pwd_edt, "wrong1234");
        tap(d, R.id.login_btn);
        // The first wrong password is answered with the pwd_error_login text carrying "4" tries
        // left.
        assertTrue(toastIs(d, R.string.http_response_user_pwd_error_login, "4"));
        for (int i = 0; i < 4; i++) {   // the fifth wrong password locks the account
            // Each repeat tap waits 3100 first, the pause the login button is always given in
            // these tests.
            d.run(3100);
            tap(d, R.id.login_btn);
        }
        assertTrue(toastIs(d, R.string.http_response_account_lock_timeout));
        // An account the server does not know is answered with http_response_user_invaild, even
        // right after another account was locked.
        type(d, R.id.account_edt, "acctrulenobody");
        type(d, R.id.pwd_edt, "abcd1234");
        d.run(3100);
        tap(d, R.id.login_btn);
        assertTrue(toastIs(d, R.string.http_response_user_invaild));
    }

    /** A refused remembered login goes to the login screen with the server's message; with "remember" off no password is kept. */
    @Test
    public void startFallsBackToTheLoginScreen() throws Exception {
        AppDriver.remember("acctrulestart", "abcd1234");
        // Overwrites the remembered password in SecurePrefs, so the automatic login at start is
        // refused and its message is shown on the login screen.
        SecurePrefs.putString(app(), "Password", "changed123");
        AppDriver d = new AppDriver().launch();
        assertTrue(d.reach(LoginActivity.class, 10000));
        assertTrue(toastIs(d, R.string.http_response_user_pwd_error_login, "4"));
        // This tap turns "remember" off; afterwards the next start must show the account but an
        // empty password field.
        tap(d, R.id.cb_rememberPassword);
        d.close();
        d = new AppDriver().launch();
        assertTrue(d.reach(LoginActivity.class, 5000));
        assertEquals("acctrulestart", shown(d, R.id.account_edt));
        assertEquals("", shown(d, R.id.pwd_edt));
    }

    /** With no network and no cached home a start goes to the login screen (with one it offers offline mode). */
    @Test
    public void startWithoutNetwork() throws Exception {
        AppDriver.remember("acctruleoffline", "abcd1234");
        // With no active network, and this fresh account having no cached home, the start cannot
        // offer offline mode and falls back to the login screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(new AppDriver().launch().reach(LoginActivity.class, 5000));
    }

    /** QQ sign-in (way 3) keeps its lifetime; once run out, the next start asks for a fresh login. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void signInExpiry() {
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qqacctrule5expiry");
        qq.put("access_token", "qqaccess5");
        // expires_in is 7776000 seconds, that is 90 days, and it is kept with the sign-in.
        qq.put("expires_in", "7776000");
        qq.put("name", "QQ friend");
        UMShareAPI.setTestInstalled(SHARE_MEDIA.QQ, true);
        UMShareAPI.setTestAccount(SHARE_MEDIA.QQ, qq);
        AppDriver d = loginScreen();
        tap(d, R.id.ib_login_qq);
        assertTrue(d.reach(MainActivity.class, 15000));
        // Moves login_timestamp back by exactly that lifetime in milliseconds: 7776000 × 1000 =
        // 7,776,000,000. This is past the int range, hence the L. The next start then sees the
        // sign-in as run out.
        SecurePrefs.putLong(app(), "login_timestamp", SecurePrefs.getLong(app(), "login_timestamp") - 7776000L * 1000);
        d.close();
        assertTrue(new AppDriver().launch().reach(LoginActivity.class, 5000));
    }

    /** The account form: different passwords refused, then a user name (way 2); an e-mail address (way 1) already taken. */
    @Test
    public void registerByUserNameOrEMail() throws Exception {
        AppDriver d = loginScreen();
        tap(d, R.id.register_btn);
        type(d, R.id.input_account_edt, "acctrulereg");
        type(d, R.id.input_pwd_edt, "abcd1234");
        // The repeat password differs by two swapped digits, so the form refuses it with
        // psd_not_same before anything is sent.
        type(d, R.id.input_pwd_ag_edt, "abcd1243");
        tap(d, R.id.register_confirm_btn);
        assertTrue(toastIs(d, R.string.psd_not_same));
        type(d, R.id.input_pwd_ag_edt, "abcd1234");
        d.run(2100);
        tap(d, R.id.register_confirm_btn);
        // A successful registration returns to LoginActivity with the new account in its field;
        // the wait checks both at once.
        assertTrue(d.runUntil(5000, () -> d.top instanceof LoginActivity && "acctrulereg".equals(shown(d, R.id.account_edt))));
        // The e-mail account is created at the server first, so registering the same address from
        // the form must be refused with email_already_bind.
        post("register", "way=1&mail_name=acct.rule@mail.example.com&user_pwd=abcd1234");
        tap(d, R.id.register_btn);
        type(d, R.id.input_account_edt, "acct.rule@mail.example.com");
        type(d, R.id.input_pwd_edt, "abcd1234");
        type(d, R.id.input_pwd_ag_edt, "abcd1234");
        tap(d, R.id.register_confirm_btn);
        assertTrue(toastIs(d, R.string.http_response_email_already_bind));
    }
}
