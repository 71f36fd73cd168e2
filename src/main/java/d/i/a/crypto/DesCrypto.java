/*
 * Decrypts hex-encoded DES ciphertext into a string. buildKey fits the key string to at most 16
 * characters and derives a DES key from it. decrypt hex-decodes the data and runs the cipher in
 * decrypt mode. Any failure, including a null or unusable key, returns null instead of throwing.
 */
package d.i.a.crypto;

import app.support.Logger;
import app.system.HexUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCrypto {
    public static final Logger LOG = Logger.create(Logger.xorDecode(""));
    public static final String KEY = new String(HexUtils.hexToBytes(""));

    public static String decryptWithDefaultKey(String data) {
        return decrypt(KEY, data);
    }

    public static String decrypt(String key, String data) {
        Key dekey = buildKey(key);
        if (dekey != null) {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                // 2 is the value of Cipher.DECRYPT_MODE.
                cipher.init(2, dekey);
                return new String(cipher.doFinal(HexUtils.hexToBytes(data)), "");
            } catch (Exception hex) {
                // Bad hex, wrong padding or a wrong key all end here: the error is logged and null
                // is returned.
                LOG.errorWithThrowable(hex.getMessage(), hex);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for a null key or when any step of key derivation throws.
     */
    public static Key buildKey(String keyString) {
        if(keyString == null) {
            return null;
        }
        int maxLength = 16;
        try {
            String keyActual;
            // Keys of 16 or more characters are cut to their first 16: a 20-character key keeps
            // characters 0 to 15.
            if (keyString.length() < maxLength) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < maxLength - keyString.length(); i++) {
                    builder.append("");
                }
                keyActual = keyString + builder.toString();
            } else {
                keyActual = keyString.substring(0, maxLength);
            }
            // DESKeySpec reads only the first 8 bytes of the array, so later bytes do not change
            // the key. Fewer than 8 bytes throws, and that yields null below. getBytes uses the
            // platform default charset.
            DESKeySpec dks = new DESKeySpec(keyActual.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            return skf.generateSecret(dks);
        } catch (Exception e) {
            return null;
        }
    }
}
