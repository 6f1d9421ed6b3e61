/*
 * Builds the parts of a digest-style token: a random alphanumeric nonce, a UTC timestamp string,
 * and a Base64 SHA-1 digest over the nonce, the time and a secret joined in that order. The
 * methods keep no state of their own beyond the shared random source, so a caller makes the nonce
 * and time first and passes those same two strings to the digest.
 */
package com.jieli.ai.deepbrain.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 安全令牌的生成：随机串、创建时间和摘要
 */
public class SecretUtil {
    /**
     * The alphabet has 62 characters, and each nonce character is picked uniformly from it by
     * index.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String generateNonceStr(int length) {
        // A length of zero gives an empty string, while a negative length makes the StringBuilder
        // constructor throw NegativeArraySizeException.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 当前UTC时间，格式 yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getCreatedTime() {
        // A new formatter is made on each call, so no SimpleDateFormat (which is not thread-safe)
        // is shared between callers; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Base64(SHA-1(nonce + createdTime + secret))
     */
    public static String doPasswordDigest(String nonce, String createdTime, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The digest covers nonce, then time, then secret as one UTF-8 string, so changing the
            // order changes the result; NO_WRAP keeps the Base64 output on a single line.
            byte[] bytes = digest.digest((nonce + createdTime + secret).getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get null when SHA-1 is unavailable.
            return null;
        }
    }
}
