/*
 * Encrypts a string deterministically with AES in ECB mode; the key is the MD5 digest of the key
 * string, which gives 16 bytes and so AES-128.
 */
package com.media.watermarker.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    //AES加密,结果为URL安全的Base64字符串,可直接作为文件夹名;同样的输入得到同样的输出
    public static String encrypt(String key, String text) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE uses - and _, and the flags drop padding and line breaks, so no slash
            // appears in the result; any failure returns null.
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
