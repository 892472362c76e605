/*
 * Answers questions about the phone and the app using the application context. The version comes
 * from the package manager; language and region come from the default locale or a context's
 * configuration. The device id is the IMEI, falling back to the Android id. Pixel sizes come from
 * display metrics, and the class also gives short and long vibrations.
 */
package com.callatro.sig.mesh.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.callatro.sig.mesh.base.BaseApplication;

import java.util.Locale;

/**
 * Facts about the phone: app version, language and region, ids, screen and vibration.
 */
public class DeviceUtil {

    /**
     * Reads this app's own package entry. The lookup fails only if the package is unknown, and the
     * resulting null makes the version getters return 0 or "".
     */
    private static PackageInfo getPackageInfo() {
        Context context = BaseApplication.context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * The language code of the phone, e.g. "en", "de", "ja".
     */
    public static String getLanguageTag() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language sent to the server: the language code, and for Chinese the language with the
     * region, e.g. "zh-cn"; null when the phone has no language set.
     */
    public static String getSimpleLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        if ("zh".equals(language)) {
            // A Chinese locale without a country is treated as mainland China, so "zh" alone gives
            // "zh-cn" while zh with TW gives "zh-tw". Other languages drop the country, so en-US
            // gives "en".
            String country = TextUtils.isEmpty(locale.getCountry()) ? "cn" : locale.getCountry();
            return (language + "-" + country).toLowerCase(Locale.US);
        }
        return language.toLowerCase(Locale.US);
    }

    /**
     * True when the context's resources are in Chinese.
     */
    public static boolean isChineseLanguage(Context context) {
        // This reads the context's resource configuration rather than Locale.getDefault. It
        // therefore follows a locale applied to that context even when the phone's default
        // differs.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * True when the phone's region is mainland China.
     */
    public static boolean isChineseRegion() {
        // equalsIgnoreCase means a lower-case "cn" also counts.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * The phone's IMEI when it can be read, otherwise the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) BaseApplication.context().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission, getDeviceId throws SecurityException. The
            // exception is caught so that the Android id is used instead, just as it is when the
            // IMEI is null or empty.
            imei = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    /**
     * The Android id, which needs no permission.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseApplication.context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenHeight() {
        return BaseApplication.context().getResources().getDisplayMetrics().heightPixels;
    }

    public static void vibrateShort() {
        // Vibrates for 30 ms, against 300 ms for vibrateLong.
        vibrate(30);
    }

    public static void vibrateLong() {
        vibrate(300);
    }

    @SuppressLint("MissingPermission")
    private static void vibrate(long millis) {
        Vibrator vibrator = (Vibrator) BaseApplication.context().getSystemService(Context.VIBRATOR_SERVICE);
        // On a phone without a vibrator, or when the service is unavailable, nothing happens and
        // no error is raised.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
