/*
 * Drives the app's "me" tab end to end under Robolectric. Each test creates an account through
 * start, which leaves an AppDriver in the field d on the main screen with the tab shown, and close
 * shuts that driver after every test. The private helpers click, open, type and code act on
 * whatever activity d.top holds at that moment, so each call depends on the screen the previous
 * step reached. MeshServer provides the server's side: its lastCode map holds the verification
 * codes it sent, and failOnce makes one request fail. Avatars are checked by drawing views into
 * bitmaps and testing their centre pixel for red.
 */
package com.callatro.sig.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.callatro.sig.mesh.server.MeshServer;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.AboutActivity;
import com.callatro.sig.mesh.ui.activity.user.ImageViewActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.ui.activity.user.ModifyPwdActivity;
import com.callatro.sig.mesh.ui.activity.user.UserInfoActivity;
import com.callatro.sig.mesh.ui.activity.user.UserMobileEmailActivity;
import com.callatro.sig.mesh.ui.activity.user.UserNicknameActivity;
import com.callatro.sig.mesh.ui.activity.user.UserSettingActivity;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.e.oss.OssManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.proguard.u;
import com.tencent.bugly.proguard.v;
import com.tencent.bugly.proguard.y;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** The "me" tab: profile, settings, about, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {
    /**
     * Only start assigns it, so it is still null when a test fails before launching; close checks
     * for that case.
     */
    private AppDriver d;

    @After
    public void close() {
        if (d != null) {
            // Closing here rather than in each test body releases the driver even after an
            // assertion has thrown.
            d.close();
        }
    }

    @Test
    public void nicknameAndAvatarChangedShownSavedAndKeptAfterCacheClearAndLoggingInAgain() throws Exception {
        // Marks external storage as mounted so the save from the large view can write under
        // getExternalStorageDirectory, the folder checked further down.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Glide.tearDown(); // a singleton of the JVM: it starts again on this test's cache folder
        start("meprofile1");
        open(R.id.layout_user_info, UserInfoActivity.class);
        assertTrue(d.texts().contains("meprofile1"));
        open(R.id.user_set_nickname_layout, UserNicknameActivity.class);
        type(R.id.input_nickname, "Lamp fan");
        open(R.id.confirm_btn, UserInfoActivity.class);
        assertTrue(d.texts().contains("Lamp fan"));
        // a new avatar: gallery pick, crop (a red square), OSS upload, avatarModify, loaded back
        ResolveInfo gallery = new ResolveInfo();
        // A ResolveInfo registered for ACTION_PICK on the external images URI gives Robolectric's
        // package manager an activity that answers the gallery intent the avatar menu starts.
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        shadowOf(d.top.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // the server fails the first avatarModify: the screen stays, nothing is kept
        String avatar = SecurePrefs.getString2(d.top, "avatar_path");
        // failOnce makes only the next avatarModify fail, so the second newRedAvatar below goes
        // through.
        MeshServer.failOnce("user.avatarModify");
        newRedAvatar();
        // Gives the upload and the refused request two seconds of looper time before the screen is
        // checked.
        d.run(2000);
        assertTrue(d.top instanceof UserInfoActivity && !d.top.isFinishing());
        assertEquals(avatar, SecurePrefs.getString2(d.top, "avatar_path"));
        newRedAvatar();
        // showsRed polls for up to 15 s because the cropped image is uploaded and loaded back
        // before the view draws it.
        showsRed(R.id.user_info_avatar);
        // viewed large and saved
        chooseAvatarItem(0);
        assertTrue(d.reach(ImageViewActivity.class, 3000));
        showsRed(R.id.alarm_pic_photoView);
        click(R.id.alarm_pic_save);
        File saved = new File(Environment.getExternalStorageDirectory(), "eSmartLight/eSmartLight_avator/avatar.jpg");
        // Polls up to 10 s for the file to exist; the extra 300 ms lets the toast appear before it
        // is read.
        assertTrue(d.runUntil(10000, saved::isFile));
        d.run(300);
        assertEquals("图片已保存到(eSmartLight>eSmartLight_avator)", AppDriver.toast());
        // The saved JPEG, decoded again, must be red at its centre, which shows the saved image is
        // the cropped one.
        assertTrue(isRed(BitmapFactory.decodeFile(saved.getPath())));
        d.top.onBackPressed();
        assertTrue(d.reach(UserInfoActivity.class, 3000));
        // Back on the main screen, the me tab must show the new nickname and avatar as well.
        open(R.id.title_bar_back_iv, MainActivity.class);
        assertTrue(d.texts().contains("Lamp fan"));
        showsRed(R.id.user_avatar);
        // the image cache (the avatar is in it) cleared in the settings
        open(R.id.layout_setting_btn, UserSettingActivity.class);
        // The size text of an empty cache, produced by the same Formatter; before the clear it
        // must be absent because the avatar fills the cache.
        String empty = Formatter.formatFileSize(d.top, 0);
        assertFalse(d.texts().contains(empty));
        click(R.id.user_set_clear_cache_layout);
        // confirm taps the positive button of the dialog that the clear item opens.
        confirm();
        assertTrue(d.texts().contains(empty));
        // logged out and in again: both come back from the server
        logOutAndIn("meprofile1", "abc12345");
        // The login lands on the main screen, so the me tab has to be opened again.
        click(R.id.me);
        assertTrue(d.texts().contains("Lamp fan"));
        // The cache was cleared, so this red avatar has been loaded anew after the login.
        showsRed(R.id.user_avatar);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void passwordEmailAndMobileChangedAndKeptAfterLoggingOutAndInAgain() throws Exception {
        start("mesettings1");
        open(R.id.layout_setting_btn, UserSettingActivity.class);
        open(R.id.user_set_pwd_layout, ModifyPwdActivity.class);
        // The first field takes the current password and the second the new one; start created the
        // account with abc12345.
        type(R.id.input_pwd_edt, "abc12345");
        type(R.id.input_pwd_ag_edt, "xyz98765");
        open(R.id.tv_confirm_modify_pwd, UserSettingActivity.class);
        // e-mail, nothing bound yet: the new address and its code
        open(R.id.user_set_email_layout, UserMobileEmailActivity.class);
        type(R.id.input_email, "mesettings@mesh.test");
        // code asks the server for a code for this address and types in the code that MeshServer
        // recorded.
        code(R.id.email_random_code_get_btn, "mesettings@mesh.test", R.id.input_security_code);
        open(R.id.confirm_btn, UserSettingActivity.class);
        assertTrue(d.texts().contains("mesettings@mesh.test"));
        // mobile: the bound e-mail is proved first (its code brings the secret), then the new number and its code
        open(R.id.user_set_mobile_layout, UserMobileEmailActivity.class);
        // With an e-mail bound, the mobile screen first asks for proof through a code sent to that
        // address.
        code(R.id.email_random_code_get_btn, "mesettings@mesh.test", R.id.input_security_code);
        click(R.id.confirm_btn);
        // The number fields appear only after the e-mail code has been accepted.
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.mobile_code_layout).isShown()));
        type(R.id.register_mobile_number_et, "13912340920");
        code(R.id.register_mobile_code_tv, "13912340920", R.id.register_mobile_code_et);
        d.run(2000);
        open(R.id.confirm_btn, UserSettingActivity.class);
        assertTrue(d.texts().contains("13912340920"));
        // logged out, then in with the new password: the contacts come back from the server
        logOutAndIn("mesettings1", "xyz98765");
        click(R.id.me);
        open(R.id.layout_setting_btn, UserSettingActivity.class);
        assertTrue(d.texts().containsAll(Arrays.asList("mesettings@mesh.test", "13912340920")));
    }

    @Test
    public void aboutShowsVersionWhatBuglyAnswersAndTheUpgradeDialogFeatureText() throws Exception {
        start("meabout1");
        open(R.id.about, AboutActivity.class);
        assertTrue(d.texts().contains("当前版本:1.0"));
        // without Bugly's cloud the SDK holds no upgrade: the screen says this is the latest version
        click(R.id.check_new_version);
        assertEquals("已是最新版本", AppDriver.toast());
        // the upgrade dialog Bugly builds from the app's layout gets the feature text in the phone's language
        View dialog = LayoutInflater.from(d.top).inflate(Beta.upgradeDialogLayoutId, null);
        // The UpgradeInfo is built by hand from JSON that holds a Chinese description and an
        // English one, each wrapped in bold markup.
        y strategy = new y();
        strategy.b = "{\"description\":\"<b>修复</b>\",\"edescription\":\"<b>Fixes</b>\"}";
        strategy.e = new v();
        strategy.f = new u();
        strategy.l = new HashMap<>();
        UpgradeInfo info = new UpgradeInfo(strategy);
        // Calling onResume of the lifecycle listener is what fills the dialog's views from the
        // info.
        Beta.upgradeDialogLifecycleListener.onResume(d.top, dialog, info);
        // This test runs in Robolectric's default English locale, not zh-rCN, so the English text
        // is expected, without its tags.
        assertEquals("Fixes", ((TextView) dialog.findViewWithTag("beta_upgrade_feature")).getText().toString());
    }

    @Test
    public void passwordChangeRefusesEmptyMalformedUnchangedAndWrongOldPasswords() throws Exception {
        start("mepwdrules1");
        open(R.id.layout_setting_btn, UserSettingActivity.class);
        open(R.id.user_set_pwd_layout, ModifyPwdActivity.class);
        // Each row holds the current password, the new password and the expected toast. An empty
        // current password fails the 8-20 letters-and-digits rule, a letters-only new password
        // fails the format check, an unchanged password is refused, and abc54321 is not the
        // account's password.
        String[][] refused = {{"", "xyz98765", "密码为8-20位字母和数字的组合"}, {"abc12345", "abcdefgh", "密码格式不正确"},
                {"abc12345", "abc12345", "新密码不能与旧密码相同"}, {"abc54321", "xyz98765", "原密码错误"}};
        for (String[] r : refused) {
            type(R.id.input_pwd_edt, r[0]);
            type(R.id.input_pwd_ag_edt, r[1]);
            click(R.id.tv_confirm_modify_pwd);
            assertEquals(r[2], AppDriver.toast());
            // The screen stays open after every refusal, so the next row types into the same
            // fields.
            assertTrue(d.top instanceof ModifyPwdActivity && !d.top.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void contactChangeRefusesMalformedMobileUnchangedEmailAndWrongCodes() throws Exception {
        start("mecontact1");
        open(R.id.layout_setting_btn, UserSettingActivity.class);
        open(R.id.user_set_mobile_layout, UserMobileEmailActivity.class);
        // The number starts with 2, so the code button refuses it with the format toast.
        type(R.id.register_mobile_number_et, "23912340921");
        click(R.id.register_mobile_code_tv);
        assertEquals("手机号格式不正确", AppDriver.toast());
        open(R.id.toolbar_back, UserSettingActivity.class);
        open(R.id.user_set_email_layout, UserMobileEmailActivity.class);
        type(R.id.input_email, "mine@mesh.test");
        code(R.id.email_random_code_get_btn, "mine@mesh.test", R.id.input_security_code);
        open(R.id.confirm_btn, UserSettingActivity.class);
        // changing it: a wrong code for the bound address brings no secret, the screen stays at the proof
        open(R.id.user_set_email_layout, UserMobileEmailActivity.class);
        code(R.id.email_random_code_get_btn, "mine@mesh.test", R.id.input_security_code);
        // The right code is saved before the field is overwritten with 000000, so it can be typed
        // in afterwards.
        String right = MeshServer.lastCode.get("mine@mesh.test");
        type(R.id.input_security_code, "000000");
        click(R.id.confirm_btn);
        assertEquals("邮件验证码错误", AppDriver.toast());
        // The new-address field stays disabled until the proof passes.
        assertFalse(d.top.findViewById(R.id.input_email).isEnabled());
        type(R.id.input_security_code, right);
        d.run(2000);
        click(R.id.confirm_btn);
        // The field becoming enabled shows that the proof was accepted and the screen moved on to
        // the new address.
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.input_email).isEnabled()));
        // with the secret: the same address is refused, another one is taken
        type(R.id.input_email, "mine@mesh.test");
        code(R.id.email_random_code_get_btn, "mine@mesh.test", R.id.input_security_code);
        d.run(2000);
        click(R.id.confirm_btn);
        // An address equal to the bound one is refused even with a valid code for it.
        assertEquals("新邮箱不能与原邮箱相同", AppDriver.toast());
        type(R.id.input_email, "mine2@mesh.test");
        code(R.id.email_random_code_get_btn, "mine2@mesh.test", R.id.input_security_code);
        d.run(2000);
        open(R.id.confirm_btn, UserSettingActivity.class);
        assertTrue(d.texts().contains("mine2@mesh.test"));
    }

    @Test
    public void ossWriteTokenIsRenewedInItsLastThreeMinutesAndReusedBefore() throws Exception {
        start("meossrules1");
        // A three-byte temporary file is enough, because only the upload's result code and the
        // stored token are checked.
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        OssManager oss = OssManager.getInstance();
        // received 3430 s ago, valid for 3600 s: under 180 s left, the upload fetches a new token
        oss.clearWriteClient();
        // Worked: 3600 - 3430 = 170 s left, under the 180 s margin, so the upload must fetch and
        // store a new token.
        String stale = cacheWriteToken(3430);
        // toBlocking().single() waits for the observable's one result; a successful upload is
        // expected to report code 0.
        assertEquals(0, oss.putObjectSync("avatar/meossrules1/a.jpg", photo.getPath()).toBlocking().single().code);
        assertFalse(stale.equals(SecurePrefs.getString2(AppDriver.app(), "write_OSSFederationToken")));
        // received 3000 s ago: used as it is
        oss.clearWriteClient();
        // Worked: 3600 - 3000 = 600 s left, above the margin, so the stored string must stay the
        // same.
        String valid = cacheWriteToken(3000);
        assertEquals(0, oss.putObjectSync("avatar/meossrules1/b.jpg", photo.getPath()).toBlocking().single().code);
        assertEquals(valid, SecurePrefs.getString2(AppDriver.app(), "write_OSSFederationToken"));
    }

    /** A write token kept as the app keeps it, stamped as received ageSeconds ago. */
    static String cacheWriteToken(long ageSeconds) {
        // startTime is in milliseconds, so ageSeconds is multiplied by 1000; for example, 3430
        // puts it 3,430,000 ms in the past. The accessKeyId includes ageSeconds, so tokens of
        // different ages never compare equal.
        String t = "{\"type\":0,\"startTime\":" + (System.currentTimeMillis() - ageSeconds * 1000) + ",\"data\":{\"duration\":3600,"
                + "\"accessKeyId\":\"STS." + ageSeconds + "\",\"accessKeySecret\":\"S\",\"securityToken\":\"T\"}}";
        SecurePrefs.putString(AppDriver.app(), "write_OSSFederationToken", t);
        return t;
    }

    /** A new account, remembered; the app started on it and the me tab shown. */
    private void start(String name) throws Exception {
        // abc12345 is the password that the password tests treat as the current one.
        AppDriver.remember(name, "abc12345");
        d = new AppDriver().launch();
        assertTrue(d.reach(MainActivity.class, 10000));
        click(R.id.me);
    }

    /**
     * click then waits 500 ms so the work the tap posts runs before the next step.
     */
    private void click(int id) {
        d.top.findViewById(id).performClick();
        d.run(500);
    }

    /** Clicks and waits for the screen it leads to. */
    private void open(int id, Class<? extends Activity> next) {
        d.top.findViewById(id).performClick();
        assertTrue(d.reach(next, 5000));
    }

    /**
     * setText only fills the field; nothing is submitted until a button is clicked.
     */
    private void type(int id, String text) {
        ((EditText) d.top.findViewById(id)).setText(text);
    }

    /** Asks for a code for target with the button, then types the code the server sent into the field. */
    private void code(int button, String target, int field) {
        // Removing the old entry first stops the wait below from passing on an earlier code for
        // the same target, as when an address is proved and then bound again.
        MeshServer.lastCode.remove(target);
        d.top.findViewById(button).performClick();
        assertTrue(d.runUntil(5000, () -> MeshServer.lastCode.containsKey(target)));
        type(field, MeshServer.lastCode.get(target));
    }

    /** Gallery pick and crop (a red square) from the avatar menu; the screen then uploads it. */
    private void newRedAvatar() throws Exception {
        chooseAvatarItem(1);
        // The pick intent has to be answered before the crop intent exists, because the screen
        // starts the crop from the pick's result.
        IntentForResult pick = shadowOf(d.top).getNextStartedActivityForResult();
        shadowOf(d.top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(d.top).getNextStartedActivityForResult();
        // The red square fills the crop's output file, so every later view of this avatar draws
        // red at its centre.
        Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The output path comes from EXTRA_OUTPUT of the crop intent the screen started.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; only the output file holds the image.
        shadowOf(d.top).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private void chooseAvatarItem(int index) {
        // Opens the avatar menu, then taps the row at that index in the latest dialog's list.
        click(R.id.layout_user_avatar);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(index).performClick();
    }

    /**
     * Taps the positive button of the latest MaterialDialog, then gives it 500 ms.
     */
    private void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        d.run(500);
    }

    /** Settings → log out → the login screen → logs in with name and password → the main screen. */
    private void logOutAndIn(String name, String password) {
        // Expects the settings screen on top; logout asks for confirmation first.
        click(R.id.user_set_logout_tv);
        confirm();
        assertTrue(d.reach(LoginActivity.class, 5000));
        type(R.id.account_edt, name);
        type(R.id.pwd_edt, password);
        open(R.id.login_btn, MainActivity.class);
    }

    /** Waits until the view shows red in its middle, as on screen. */
    private void showsRed(int id) {
        View v = d.top.findViewById(id);
        assertTrue(d.runUntil(15000, () -> {
            // A width of 0 means the view is not laid out yet, so the poll tries again instead of
            // drawing an empty bitmap.
            if (v.getWidth() == 0) {
                return false;
            }
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing real pixels relies on the NATIVE graphics mode set on the class.
            v.draw(new Canvas(b));
            return isRed(b);
        }));
    }

    static boolean isRed(Bitmap b) {
        // Only the centre pixel is tested; the thresholds (red above 200, green and blue below 60)
        // leave room for JPEG loss and scaling.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }
}
