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
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.ImageViewActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.ui.activity.user.UserInfoActivity;
import com.callatro.sig.mesh.ui.activity.user.UserNicknameActivity;
import com.callatro.sig.mesh.ui.activity.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The "me" tab: profile (J19), settings (J20), about (J21), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @Test
    public void j19NicknameAndAvatarChangedShownAndKeptAfterLoggingInAgain() throws Exception {
        AppDriver.remember("meprofile1", "abc12345");
        AppDriver d = new AppDriver().launch();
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
        long t0 = System.currentTimeMillis();
        boolean ok = d.runUntil(15000, () -> { boolean r = isRed(avatar); System.out.println("T " + (System.currentTimeMillis() - t0) + " " + r + " " + avatar.getDrawable()); return r; });
        Bitmap bb = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(bb));
        System.out.println("DBG " + avatar.getWidth() + "x" + avatar.getHeight() + " px=" + Integer.toHexString(bb.getPixel(bb.getWidth() / 2, bb.getHeight() / 2)) + " dr=" + avatar.getDrawable() + " bmp=" + ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getConfig() + " " + Integer.toHexString(((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5)));
        d.screenshot("j19dbg");
        assertTrue(ok);
        // viewed large and saved
        d.top.findViewById(R.id.layout_user_avatar).performClick();
        chooseItem(d, 0);
        assertTrue(d.reach(ImageViewActivity.class, 3000));
        ImageView large = d.top.findViewById(R.id.alarm_pic_photoView);
        assertTrue(d.runUntil(10000, () -> isRed(large)));
        d.top.findViewById(R.id.alarm_pic_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "eSmartLight/eSmartLight_avator/avatar.jpg");
        boolean sv = d.runUntil(10000, saved::isFile);
        System.out.println("SAVE " + sv + " toast=" + AppDriver.toast() + " dir=" + java.util.Arrays.toString(saved.getParentFile().list()) + " ext=" + Environment.getExternalStorageDirectory() + " state=" + Environment.getExternalStorageState());
        assertTrue(sv);
        d.run(300);
        assertTrue(AppDriver.toast(), AppDriver.toast().contains("eSmartLight_avator"));
        d.top.onBackPressed();
        d.top.onBackPressed();
        assertTrue(d.reach(MainActivity.class, 3000));
        assertTrue(d.texts().contains("Lamp fan"));
        ImageView tabAvatar = d.top.findViewById(R.id.user_avatar);
        assertTrue(d.runUntil(10000, () -> isRed(tabAvatar)));
        // after logging out and in again, both come from the server
        logOutAndIn(d, "meprofile1", "abc12345");
        open(d, R.id.me, null);
        assertTrue(d.texts().contains("Lamp fan"));
        ImageView again = d.top.findViewById(R.id.user_avatar);
        assertTrue(d.runUntil(10000, () -> isRed(again)));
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
        open(d, R.id.me, null);
        open(d, R.id.layout_setting_btn, UserSettingActivity.class);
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
