/*
 * Encrypts and decrypts short strings with one key derived in the constructor; InvCipher accepts
 * only what Cipher produced. Every error is logged under YoFiSdk and turned into an empty string.
 */
package com.brinefen.sdk.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 text cipher for values kept in preferences. The 16-byte key is the MD5 of the
 * given key text; cipher text is Base64 (no line breaks). Failures give "" instead of exceptions.
 */
public class AES {

    private static final String TAG = "YoFiSdk";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private SecretKeySpec keySpec;

    public AES(String key) {
        try {
            // MD5 always yields 16 bytes, so any key text gives an AES-128 key. A null key throws
            // here and is caught, which leaves keySpec null; both methods then log and return "".
            byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            keySpec = new SecretKeySpec(raw, "AES");
        } catch (Exception e) {
            Log.e(TAG, "AES key: " + e);
        }
    }

    /**
     * Encrypts the text; "" on failure.
     */
    public String Cipher(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "AES encrypt: " + e);
            return "";
        }
    }

    /**
     * Decrypts text made by Cipher; "" for "" or anything that does not decrypt.
     */
    public String InvCipher(String text) {
        // Checked before decoding, so an empty stored value reads back as empty without a logged
        // error.
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] out = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            // A value that decrypts to "" cannot be told apart from a failure by the caller.
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "AES decrypt: " + e);
            return "";
        }
    }
}
