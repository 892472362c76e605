package com.callatro.sig.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.ImageViewActivity;
import com.callatro.sig.mesh.server.MeshServer;
import com.callatro.sig.mesh.ui.activity.user.AboutActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.ui.activity.user.ModifyPwdActivity;
import com.callatro.sig.mesh.ui.activity.user.UserInfoActivity;
import com.callatro.sig.mesh.ui.activity.user.UserMobileEmailActivity;
import com.callatro.sig.mesh.ui.activity.user.UserNicknameActivity;
import com.callatro.sig.mesh.ui.activity.user.UserSettingActivity;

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
import java.util.Arrays;
import java.util.HashMap;

/** The "me" tab: profile (J19), settings (J20), about (J21), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {
    private AppDriver d;

    @After
    public void close() {
        if (d != null) {
            d.close();
        }
    }

    @Test
    public void j19NicknameAndAvatarChangedShownSavedAndKeptAfterCacheClearAndLoggingInAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.remember("meprofile1", "abc12345");
        d = new AppDriver().launch();
        assertTrue(d.reach(MainActivity.class, 10000));
        open(d, R.id.me, null);
        open(d, R.id.layout_user_info, UserInfoActivity.class);
        assertTrue(d.texts().contains("meprofile1"));
        // nickname
        open(d, R.id.user_set_nickname_layout, UserNicknameActivity.class);
        ((EditText) d.top.findViewById(R.id.input_nickname)).setText("Lamp fan");
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.reach(UserInfoActivity.class, 5000));
        assertTrue(d.texts().contains("Lamp fan"));
        // a new avatar: gallery pick, crop (a red square), upload to OSS, avatarModify, loaded back
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        gallery.activityInfo.name = "com.android.gallery3d.app.PickActivity";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        d.top.findViewById(R.id.layout_user_avatar).performClick();
        chooseItem(d, 1);
        IntentForResult picked = shadowOf(d.top).getNextStartedActivityForResult();
        shadowOf(d.top).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(d.top).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(d.top).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ImageView avatar = d.top.findViewById(R.id.user_info_avatar);
        assertTrue(d.runUntil(15000, () -> isRed(avatar)));
        // viewed large and saved
        d.top.findViewById(R.id.layout_user_avatar).performClick();
        chooseItem(d, 0);
        assertTrue(d.reach(ImageViewActivity.class, 3000));
        ImageView large = d.top.findViewById(R.id.alarm_pic_photoView);
        assertTrue(d.runUntil(10000, () -> isRed(large)));
        d.top.findViewById(R.id.alarm_pic_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "eSmartLight/eSmartLight_avator/avatar.jpg");
        assertTrue(d.runUntil(10000, saved::isFile));
        d.run(300);
        assertTrue(AppDriver.toast(), AppDriver.toast().contains("eSmartLight_avator"));
        assertTrue(isRed(BitmapFactory.decodeFile(saved.getPath())));
        d.top.onBackPressed();
        assertTrue(d.reach(UserInfoActivity.class, 3000));
        open(d, R.id.title_bar_back_iv, MainActivity.class);
        assertTrue(d.texts().contains("Lamp fan"));
        ImageView tabAvatar = d.top.findViewById(R.id.user_avatar);
        assertTrue(d.runUntil(10000, () -> isRed(tabAvatar)));
        // the image cache (the avatar is in it) cleared in the settings
        open(d, R.id.layout_setting_btn, UserSettingActivity.class);
        String none = Formatter.formatFileSize(d.top, 0);
        assertTrue(!d.texts().contains(none));
        d.top.findViewById(R.id.user_set_clear_cache_layout).performClick();
        confirm(d);
        d.run(300);
        assertTrue(d.texts().contains(none));
        // after logging out and in again, both come from the server
        logOutAndIn(d, "meprofile1", "abc12345");
        open(d, R.id.me, null);
        assertTrue(d.texts().contains("Lamp fan"));
        ImageView again = d.top.findViewById(R.id.user_avatar);
        assertTrue(d.runUntil(10000, () -> isRed(again)));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void j20PasswordEmailAndMobileChangedAndKeptAfterLoggingOutAndInAgain() throws Exception {
        AppDriver.remember("mesettings1", "abc12345");
        d = new AppDriver().launch();
        assertTrue(d.reach(MainActivity.class, 10000));
        open(d, R.id.me, null);
        open(d, R.id.layout_setting_btn, UserSettingActivity.class);
        // password
        open(d, R.id.user_set_pwd_layout, ModifyPwdActivity.class);
        type(d, R.id.input_pwd_edt, "abc12345");
        type(d, R.id.input_pwd_ag_edt, "xyz98765");
        d.top.findViewById(R.id.tv_confirm_modify_pwd).performClick();
        assertTrue(d.reach(UserSettingActivity.class, 5000));
        // e-mail, nothing bound yet: the new address and its code
        open(d, R.id.user_set_email_layout, UserMobileEmailActivity.class);
        type(d, R.id.input_email, "mesettings@mesh.test");
        code(d, R.id.email_random_code_get_btn, "mesettings@mesh.test", R.id.input_security_code);
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.reach(UserSettingActivity.class, 5000));
        assertTrue(d.texts().contains("mesettings@mesh.test"));
        // mobile: the bound e-mail is proved first (its code brings the secret), then the new number and its code
        open(d, R.id.user_set_mobile_layout, UserMobileEmailActivity.class);
        code(d, R.id.email_random_code_get_btn, "mesettings@mesh.test", R.id.input_security_code);
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.mobile_code_layout).isShown()));
        type(d, R.id.register_mobile_number_et, "13912340920");
        code(d, R.id.register_mobile_code_tv, "13912340920", R.id.register_mobile_code_et);
        d.run(2000);
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.reach(UserSettingActivity.class, 5000));
        assertTrue(d.texts().contains("13912340920"));
        // log out, then in with the new password: the contacts come back from the server
        logOutAndIn(d, "mesettings1", "xyz98765");
        open(d, R.id.me, null);
        open(d, R.id.layout_setting_btn, UserSettingActivity.class);
        assertTrue(d.texts().containsAll(Arrays.asList("mesettings@mesh.test", "13912340920")));
    }

    @Test
    public void j21AboutShowsVersionWhatBuglyAnswersAndTheUpgradeDialogFeatureText() throws Exception {
        AppDriver.remember("meabout1", "abc12345");
        d = new AppDriver().launch();
        assertTrue(d.reach(MainActivity.class, 10000));
        open(d, R.id.me, null);
        open(d, R.id.about, AboutActivity.class);
        assertTrue(d.texts().contains("当前版本:1.0"));
        // without Bugly's cloud the SDK holds no upgrade: the screen says this is the latest version
        d.top.findViewById(R.id.check_new_version).performClick();
        d.run(300);
        assertEquals("已是最新版本", AppDriver.toast());
        // the upgrade dialog Bugly builds from the app's layout: the feature text in the phone's language
        View dialog = LayoutInflater.from(d.top).inflate(Beta.upgradeDialogLayoutId, null);
        y strategy = new y();
        strategy.b = "{\"description\":\"<b>修复</b>\",\"edescription\":\"<b>Fixes</b>\"}";
        strategy.e = new v();
        strategy.f = new u();
        strategy.l = new HashMap<>();
        UpgradeInfo info = new UpgradeInfo(strategy);
        Beta.upgradeDialogLifecycleListener.onCreate(d.top, dialog, info);
        Beta.upgradeDialogLifecycleListener.onResume(d.top, dialog, info);
        assertEquals("Fixes", ((TextView) dialog.findViewWithTag("beta_upgrade_feature")).getText().toString());
    }

    static void type(AppDriver d, int id, String text) {
        ((EditText) d.top.findViewById(id)).setText(text);
    }

    /** Asks for a code for target with the button, then types the code the server sent into the field. */
    static void code(AppDriver d, int button, String target, int field) {
        MeshServer.lastCode.remove(target);
        d.top.findViewById(button).performClick();
        assertTrue(d.runUntil(5000, () -> MeshServer.lastCode.containsKey(target)));
        type(d, field, MeshServer.lastCode.get(target));
    }

    /** Clicks a view of the top screen and waits for the screen it opens (null: same screen). */
    static void open(AppDriver d, int id, Class<? extends Activity> next) {
        d.top.findViewById(id).performClick();
        if (next != null) {
            assertTrue(d.reach(next, 5000));
        } else {
            d.run(300);
        }
    }

    /** Picks an item of the list dialog on screen. */
    static void chooseItem(AppDriver d, int index) {
        d.run(300);
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(index).performClick();
    }

    /** Confirms the dialog on screen. */
    static void confirm(AppDriver d) {
        d.run(300);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Settings → log out → the login screen → logs in with name and password → the main screen. */
    static void logOutAndIn(AppDriver d, String name, String password) {
        if (!(d.top instanceof UserSettingActivity)) {
            open(d, R.id.me, null);
            open(d, R.id.layout_setting_btn, UserSettingActivity.class);
        }
        d.top.findViewById(R.id.user_set_logout_tv).performClick();
        confirm(d);
        assertTrue(d.reach(LoginActivity.class, 5000));
        ((EditText) d.top.findViewById(R.id.account_edt)).setText(name);
        ((EditText) d.top.findViewById(R.id.pwd_edt)).setText(password);
        d.top.findViewById(R.id.login_btn).performClick();
        assertTrue(d.reach(MainActivity.class, 10000));
    }

    /** Whether the view shows red in its middle, as on screen. */
    static boolean isRed(View v) {
        if (v.getWidth() == 0) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return isRed(b);
    }

    static boolean isRed(Bitmap b) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
