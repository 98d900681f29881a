/*
 * Encrypts and decrypts strings with AES, using key bytes from the build configuration and
 * carrying the ciphertext as Android Base64 text. Each call builds a fresh key and Cipher, so the
 * two methods share no mutable state. Decrypt reverses encrypt only when both use the same key
 * bytes and the provider's default AES mode and padding.
 */
package mx.talrilix.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mx.talrilix.app.BuildConfig;

public class AES {
    private static String algorithm = "AES";
    /**
     * The array must be 16, 24 or 32 bytes long, or Cipher.init throws an InvalidKeyException from
     * either public method.
     */
    private static byte[] keyValue = BuildConfig.ARRAY_BYTES;

    public static String encrypt(String text) throws Exception {
        Key key = generateKey();
        Cipher chiper = Cipher.getInstance(algorithm);
        chiper.init(Cipher.ENCRYPT_MODE, key);

        byte[] encriptado = chiper.doFinal(text.getBytes());
        // Base64.DEFAULT inserts line breaks into long output, and decrypt decodes with the same
        // flag, which accepts them.
        return Base64.encodeToString(encriptado, Base64.DEFAULT);
    }

    public static String decrypt(String text) throws Exception {
        Key key = generateKey();
        Cipher chiper = Cipher.getInstance(algorithm);
        chiper.init(Cipher.DECRYPT_MODE, key);

        // A null input returns an empty string instead of throwing, but only after the key and
        // cipher have been set up.
        if(text == null) return "";

        byte[] decodeValue = chiper.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decodeValue, "UTF-8");
    }

    private static Key generateKey() throws Exception {
        return new SecretKeySpec(keyValue, algorithm);
    }
}
