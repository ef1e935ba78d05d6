/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * unwrapped Base64 and plain text as UTF-8. Both directions share one helper. It hashes the salt
 * and key with SHA-256 and splits the 32-byte digest: the first 16 bytes become the AES key and
 * the last 16 the IV. The same text, salt and key therefore always give the same ciphertext.
 */
package com.tellevel.astrachat.views;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over text, keyed by a string (and an optional salt). The locked app shows names this way.
 */
public class EncryptionUtils {
    public static String encrypt(String text, String salt, String key) {
        byte[] cipherText = run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), salt, key);
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String salt, String key) {
        byte[] plainText = run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), salt, key);
        return new String(plainText, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input, String salt, String key) {
        try {
            byte[] material = MessageDigest.getInstance("SHA-256")
                    .digest(((salt == null ? "" : salt) + key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Splitting one digest gives a 128-bit key and a 16-byte IV that match AES's block
            // size.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(material, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(material, 16, 32)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Failures such as bad padding on decrypt surface as an unchecked exception carrying
            // the cause.
            throw new IllegalArgumentException(e);
        }
    }
}
