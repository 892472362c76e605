/*
 * Tests sharing a home with another account by typed name or scanned QR code, and the account QR
 * code itself. myQrCode saves the code shown on the Me tab as a PNG file. scan feeds such a file
 * to the share screen as if it had been picked from the gallery, and decode and difference check
 * pictures, either as a readable code or by mean pixel difference. Navigation helpers come from
 * HomesTest, so openShare reaches the share screen of a given home through management and
 * settings. Native graphics mode is needed because the bitmaps must hold real pixels to be
 * compressed, decoded and compared.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import static com.callatro.sig.mesh.ui.activity.meshhome.HomesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.ScanQrCodeShareActivity;
import com.callatro.sig.mesh.ui.activity.user.UserAccountQrCodeActivity;
import com.callatro.sig.mesh.ui.activity.user.UserInfoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Sharing a home by account name or QR code; my account QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Assigned first by every test, since close() calls it without a null check.
     */
    AppDriver d;

    @After
    public void close() {
        d.close();
    }

    static File picture(Bitmap b) throws Exception {
        File png = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the file keeps the bitmap's exact pixels and the quality
            // argument makes no difference.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Me tab → user info → my QR code, saved as a picture. */
    static File myQrCode(AppDriver d) throws Exception {
        d.top.findViewById(R.id.me).performClick();
        d.run(300);
        d.top.findViewById(R.id.layout_user_info).performClick();
        assertTrue(d.reach(UserInfoActivity.class, 5000));
        d.top.findViewById(R.id.user_qr_code_layout).performClick();
        assertTrue(d.reach(UserAccountQrCodeActivity.class, 5000));
        ImageView card = d.top.findViewById(R.id.qr_code_img);
        // The code image is set after the screen opens, so this waits for the drawable before
        // reading its bitmap.
        assertTrue(d.runUntil(5000, () -> card.getDrawable() != null));
        File png = picture(((BitmapDrawable) card.getDrawable()).getBitmap());
        back(d);
        // Two back presses return from the code screen and user info to the main screen.
        back(d);
        return png;
    }

    static String decode(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Reads every pixel as an ARGB int, row by row, into one array of width times height.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        try {
            // The default search looks for the code's finder patterns anywhere in the picture.
            return new MultiFormatReader().decode(bits).getText();
        } catch (Exception notFound) {
            try {   // a clean upright code that the finder-pattern search misses
                // PURE_BARCODE treats the picture as nothing but an upright code, which reads a
                // clean rendered card that the first search missed. Null means neither attempt
                // found a code.
                return new MultiFormatReader().decode(bits, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            } catch (Exception none) {
                return null;
            }
        }
    }

    /** The mean difference of the colour channels (0 to 255) between a picture and another one scaled to its size. */
    static double difference(Bitmap shown, Bitmap other) {
        // The other picture is scaled with filtering to the shown picture's size, so the two are
        // compared pixel for pixel.
        Bitmap scaled = Bitmap.createScaledBitmap(other, shown.getWidth(), shown.getHeight(), true);
        long total = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int a = shown.getPixel(x, y), b = scaled.getPixel(x, y);
                // Shifts 0, 8 and 16 pick out blue, green and red; alpha is left out.
                for (int shift = 0; shift <= 16; shift += 8) {
                    // A long is used because each pixel adds up to 765: three channels at 255
                    // each.
                    total += Math.abs((a >> shift & 255) - (b >> shift & 255));
                }
            }
        }
        // A black picture against a white one adds 765 per pixel, so the mean comes to 255;
        // identical pictures give 0.
        return total / (3.0 * shown.getWidth() * shown.getHeight());
    }

    /** Share screen → scan → "pick image"; the gallery hands back the picture. */
    static void scan(AppDriver d, File png) {
        d.top.findViewById(R.id.rl_scan_qr_code_rl).performClick();
        assertTrue(d.reach(ScanQrCodeShareActivity.class, 5000));
        d.top.findViewById(R.id.share_select_qr_tv).performClick();
        // The intent must match the pick intent the scan screen started, so that the result with
        // the PNG's file URI reaches that request.
        shadowOf(d.top).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static void openShare(AppDriver d, int home) {
        // Only the owner sees the share entry in the home settings.
        openHome(d, home);
        d.top.findViewById(R.id.mesh_home_share_rl).performClick();
        assertTrue(d.reach(MeshHomeShareActivity.class, 5000));
    }

    static void http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Output must be enabled before writing a body, for both PUT and POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void myQrCodeCarriesTheAccountName() throws Exception {
        String me = unique("qrcard");
        d = main(me);
        // Decoding the saved code must give back exactly the account name.
        assertEquals(me, decode(BitmapFactory.decodeFile(myQrCode(d).getPath())));
    }

    @Test
    public void sharesAHomeByQrCodeAndTheGuestSeesAndLeavesIt() throws Exception {
        String owner = unique("owner"), guest = unique("guest");
        // The owner is only remembered here and logs in later; main() starts the app as the guest.
        AppDriver.remember(owner, "pass1234");
        d = main(guest);
        File card = myQrCode(d);
        // the guest's avatar upload (OSS object + avatarModify) puts its card up as its avatar
        http("PUT", "http://127.0.0.1/avatar/" + guest + ".png", Files.readAllBytes(card.toPath()));
        http("POST", "http://127.0.0.1:8888/webApi/?m=user&a=avatarModify",
                ("user_name=" + guest + "&loginToken=" + AppConfig.getLoginToken() + "&avatarPath=avatar/" + guest + ".png").getBytes());
        logInAs(d, owner);
        createHome(d, "Garden");
        // Position 1 is the "Garden" home just created.
        openShare(d, 1);
        // Scanning the guest's code shares the home and returns to the share screen.
        scan(d, card);
        assertTrue(d.reach(MeshHomeShareActivity.class, 5000));
        assertTrue(d.runUntil(5000, () -> d.texts().contains(guest)));
        // The share count reads 1 once the guest is listed.
        assertTrue(d.texts().contains(String.format(d.top.getString(R.string.share_count), 1)));
        ImageView avatar = ((RecyclerView) d.top.findViewById(R.id.share_account_lv)).getChildAt(0).findViewById(R.id.user_avatar_1);
        // the row shows the uploaded card fitted to 40 pixels, too small to read as a code for every name: it is
        // compared pixel by pixel, where a fitted card differs from its upload by about 20, another card by 47 or
        // more and the default avatar by 130
        Bitmap uploaded = BitmapFactory.decodeFile(card.getPath());
        // The threshold of 35 sits between the about 20 of a matching card and the 47 or more of
        // any other card.
        assertTrue(d.runUntil(5000, () -> difference(((BitmapDrawable) avatar.getDrawable()).getBitmap(), uploaded) < 35));
        back(d);
        back(d);
        // Three back presses leave share, settings and management for the main screen.
        back(d);

        logInAs(d, guest);
        assertEquals(Arrays.asList("My Home", "Garden"), names(menu(d)));
        openHome(d, 1);
        // A guest's settings screen hides the sharing section.
        assertEquals(View.GONE, d.top.findViewById(R.id.conentet_ll).getVisibility());   // no sharing by a guest
        TextView leave = d.top.findViewById(R.id.mesh_delete_home);
        // For a shared home the delete button reads as leaving the share rather than deleting.
        assertEquals(d.top.getString(R.string.delete_share), leave.getText().toString());
        leave.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.reach(MainActivity.class, 5000));
        // After leaving, the guest's menu shows only its own home.
        assertTrue(d.runUntil(5000, () -> names(menu(d)).equals(Arrays.asList("My Home"))));
    }

    @Test
    public void sharingRefusesBadLengthsOwnAndUnknownAccountsAndCodelessPicturesAndCanBeCancelled() throws Exception {
        String owner = unique("owner"), guest = unique("guest");
        AppDriver.remember(guest, "pass1234");
        d = main(owner);
        openShare(d, 0);
        View byAccount = d.top.findViewById(R.id.account_share_rl);
        byAccount.performClick();
        // The dialog refuses a 5-character name and a 41-character one, so valid lengths lie
        // between those.
        assertFalse(input(d, "abcde"));
        assertFalse(input(d, "a123456789b123456789c123456789d123456789e"));
        // The owner's own account can be confirmed, but the app refuses it with the invalid-share
        // toast.
        assertTrue(input(d, owner));
        assertEquals(d.top.getString(R.string.socket_netwrork_share_invaild), AppDriver.toast());
        byAccount.performClick();
        input(d, unique("nobody"));
        // An unknown account is refused only after a server round trip, so the toast is polled
        // for.
        assertTrue(d.runUntil(5000, () -> d.top.getString(R.string.camera_share_fail).equals(AppDriver.toast())));

        byAccount.performClick();
        input(d, guest);
        assertTrue(d.runUntil(5000, () -> d.texts().contains(guest)));
        // The delete button in the guest's row asks for confirmation before removing the share.
        item(d, R.id.share_account_lv, 0, R.id.delete_camera_share_user);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.runUntil(5000, () -> !d.texts().contains(guest)));
        // The share count drops back to 0.
        assertTrue(d.texts().contains(String.format(d.top.getString(R.string.share_count), 0)));

        // A blank 200 by 200 bitmap holds no code, so the scan screen reports no result and stays
        // open.
        scan(d, picture(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(d.runUntil(5000, () -> d.top.getString(R.string.qr_scan_no_result).equals(AppDriver.toast())));
        assertTrue(d.top instanceof ScanQrCodeShareActivity);
    }
}
