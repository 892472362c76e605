/*
 * Static helpers for checking and transforming strings: regex validators for emails, passwords,
 * accounts and phone numbers, character checks, dotted version comparison, MD5 hex hashing,
 * name-based UUIDs, byte-length counting and HTML parsing. Validators share precompiled Pattern
 * fields, while some methods compile their pattern on each call. Several methods return false,
 * zero, an empty string or null for empty input instead of throwing.
 */
package com.callatro.sig.mesh.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
    /**
     * Email regex text reused by both the email pattern and the account pattern.
     */
    private static String EMAIL_REGEX = "^[A-Za-z0-9]([-_.]?[\\w-]+)*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}+$";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private static final Pattern EMAIL_COMPILED_PATTERN = Pattern.compile(EMAIL_REGEX);

    private static final Pattern IMAGE_PATTERN = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");

    private static final Pattern URL_PATTERN = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");

    /**
     * Accepts 8 to 20 ASCII letters or digits, with lookaheads requiring at least one letter and
     * one digit.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{8,20}$");

    /**
     * An account is either an email or 6 to 30 ASCII letters and digits.
     */
    private static final Pattern ACCOUNT_PATTERN = Pattern.compile(EMAIL_REGEX + "|^[a-zA-Z0-9]{6,30}$");

    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9]{6,30}$");

    private static final Pattern CODE_PATTERN = Pattern.compile("^[a-zA-Z0-9]{4,8}$");

    private static final Pattern NICKNAME_PATTERN = Pattern.compile("^[A-Za-z0-9\\s\\u4e00-\\u9fa5]{1,20}");

    private static final Pattern IP_PATTERN = Pattern.compile("(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
            "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
            "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
            "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)");

    /**
     * 判断字符串是否包含非法字符(允许汉字，大小写，数字，-，_，空白，#)
     */
    public static boolean hasIllegalChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Deletes every run of allowed characters (the CJK range, letters, digits, hyphen,
        // underscore, whitespace, #); anything left over is illegal. Example: "ab#?" leaves "?",
        // so the result is true.
        str = str.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*#*", "");
        return str.length() != 0;
    }

    /**
     * 判断是否包含汉字
     */
    public static boolean containsChinese(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public static boolean isPhoneNumber(String phone) throws PatternSyntaxException {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Matches exactly 11 digits that begin with 1.
        String num = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(num);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 验证邮箱格式！
     *
     * @param account 需要判定的邮箱
     * @return 邮箱合法返回true，否则返回false
     */
    public static boolean isEmail(String account) {
        if (account == null || account.trim().length() == 0)
            return false;

        return EMAIL_COMPILED_PATTERN.matcher(account).matches();
    }

    public static boolean isPassword(String str) {
        if (str == null || str.trim().length() == 0)
            return false;

        return PASSWORD_PATTERN.matcher(str).matches();
    }

    public static boolean isAccount(String account) {
        if (account == null || account.trim().length() == 0)
            return false;

        return ACCOUNT_PATTERN.matcher(account).matches();
    }

    public static boolean contains(String input, String s) {
        return input != null && s != null && input.indexOf(s) != -1;
    }

    public static int countMatches(String input, String regex) {
        int count = 0;

        Pattern compile = Pattern.compile(regex);
        // Counts non-overlapping matches from left to right; a null input fails here.
        Matcher matcher = compile.matcher(input);
        while (matcher.find()) {
            count++;
        }

        return count;
    }

    public static boolean isJsonString(String s) {
        return s != null && contains(s, "{\"");
    }

    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null || v1.equals(v2)) {
            return 0;
        }
        String[] v1list = v1.split("\\.");
        String[] v2list = v2.split("\\.");

        int length = Math.min(v1list.length, v2list.length);
        int result = 0;

        for (int i = 0; i < length; i++) {
            // Segment length decides first, so numeric parts compare by size without parsing:
            // "1.10" vs "1.9" returns 1 from lengths 2 and 1. Segments of equal length fall back
            // to string comparison.
            result = v1list[i].length() - v2list[i].length();
            if (result != 0)
                return result;
            result = v1list[i].compareTo(v2list[i]);
            if (result != 0)
                break;
        }

        // When all shared segments are equal, the version with more segments is greater: "1.2" vs
        // "1.2.0" gives 2-3 = -1.
        if (result == 0) {
            return v1list.length - v2list.length;
        }
        return result;
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        StringBuilder md5StrBuff = new StringBuilder();
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] digest = md5.digest(string.getBytes());
            for (byte aDigest : digest) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, with a
                // leading 0 below 16, giving 32 characters. If MD5 is unavailable, the empty
                // builder yields "".
                if (Integer.toHexString(0xFF & aDigest).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & aDigest));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & aDigest));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    public static String encode(String string) {
        return md5(string);
    }

    public static String macToUuid(String mac) {
        // nameUUIDFromBytes builds an MD5-based UUID from the text's bytes; removing dashes and
        // upper-casing gives 32 hex characters. A null mac throws.
        return java.util.UUID.nameUUIDFromBytes(mac.getBytes()).toString().replace("-", "").toUpperCase();
    }


    public static int getByteLength(String str) {
        // Each character outside 0x00-0xFF counts as two: "a中" becomes "a**", length 3.
        return TextUtils.isEmpty(str) ? 0 : str.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    public static Spanned fromHtml(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // From Android N the overload with a flag is used in legacy mode; earlier versions take
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
