/*
 * Turns text into lower-case hex ciphertext and back with AES in CBC mode. encrypt and decrypt
 * each build a fresh Cipher through cipher, then pass the bytes through toHex or fromHex. Prefs
 * wraps both so callers get an unchecked IllegalStateException in place of
 * GeneralSecurityException. Key and IV are constants, so every call, from any thread, uses the
 * same parameters and no state carries from one call to the next.
 */
package com.callatro.sig.mesh.util.crypto;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 套接字报文与本地设置的加解密。AES/CBC/PKCS5Padding，固定密钥与固定向量，所以同一明文总是得到同一密文
 * （SecurePrefs 用密文作键查找）；密文以小写十六进制文本表示，Android API 19 与普通 JVM 都可用。
 */
public class Crypto {

    /**
     * Both directions use this one charset, so decrypt rebuilds exactly the string that was
     * encrypted.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // 本协议自己的密钥与向量（新定义，与 CryptoUtils 无关）
    private static final byte[] KEY = {
            (byte) 0x07, (byte) 0x1C, (byte) 0x15, (byte) 0x51, (byte) 0x15, (byte) 0x7F, (byte) 0x63, (byte) 0x36,
            (byte) 0xd7, (byte) 0x74, (byte) 0x26, (byte) 0xb6, (byte) 0x6E, (byte) 0x8a, (byte) 0x75, (byte) 0x12
    };
    /**
     * Sixteen bytes, the AES block size that CBC needs for its IV; any other length makes cipher
     * throw.
     */
    private static final byte[] IV = {
            (byte) 0x17, (byte) 0xc2, (byte) 0x5e, (byte) 0x90, (byte) 0x3a, (byte) 0x61, (byte) 0xd8, (byte) 0x04,
            (byte) 0xaf, (byte) 0x73, (byte) 0x2b, (byte) 0xe5, (byte) 0x46, (byte) 0x99, (byte) 0x0d, (byte) 0xbc
    };

    /**
     * One shared wrapper; it holds no state, so every caller can be given the same object.
     */
    private static final Prefs PREFS = new Prefs();

    private Crypto() {
    }

    /**
     * 设置存储用的实例：加解密出错时抛出 IllegalStateException。
     */
    public static Prefs getInstance(Context context) {
        return PREFS;
    }

    /**
     * Output is always a multiple of 32 hex characters: an empty string pads to one 16-byte block,
     * giving 32. A null text throws NullPointerException.
     */
    public static String encrypt(String text) throws GeneralSecurityException {
        return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
    }

    /**
     * Throws GeneralSecurityException on an odd length, non-hex characters, a byte count that is
     * not a whole number of blocks, or bad padding, e.g. for text that encrypt did not produce.
     */
    public static String decrypt(String hex) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(fromHex(hex)), UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher on each call, since a Cipher keeps state between init and doFinal and must
        // not be shared between threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops the sign bits. Byte 0xAF is -81: >> 4 gives -6, &
            // 0x0F gives 10, so it becomes "af".
            sb.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) throws GeneralSecurityException {
        if (hex.length() % 2 != 0) {
            throw new GeneralSecurityException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a character that is not a base-16 digit and accepts
            // upper-case letters, so "AF" and "af" decode alike.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new GeneralSecurityException("not hex");
            }
            // Example: "7f" gives hi 7 and lo 15, so (7 << 4) | 15 = 127.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static class Prefs {

        /**
         * Unchecked for settings code; the cause keeps the original exception.
         */
        public String encrypt(String text) {
            try {
                return Crypto.encrypt(text);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public String decrypt(String hex) {
            try {
                return Crypto.decrypt(hex);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
