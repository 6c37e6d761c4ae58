/*
 * Encrypts a UTF-8 string to NO_WRAP Base64 text and decrypts such text back, building a fresh
 * Cipher on every call from the fixed key and IV, so calls share no state. Every failure,
 * including a null argument to encrypt, comes out as IllegalArgumentException with the cause
 * attached.
 */
package com.evnovik.publicapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 请求参数与接口返回数据的DES加解密（DES/CBC/PKCS5Padding，Base64文本）
 */
public class DES2 {

    private static final String KEY = "evnovik8";
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String encrypt(String data) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES encrypt failed", e);
        }
    }

    public static String decrypt(String data) {
        try {
            // DEFAULT decoding also accepts line-wrapped Base64.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec reads the key's first 8 bytes, and CBC needs the IV to be one 8-byte block.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))), new IvParameterSpec(IV));
        return cipher;
    }
}
