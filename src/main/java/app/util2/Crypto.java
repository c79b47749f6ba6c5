package app.util2;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The format of the app's content files and of its cache entries: AES/CBC/PKCS5Padding under a
 * key that is the SHA-256 of the key text, a random 16-byte IV before the cipher text, and the
 * whole as Base64 text (what encrypt returns and a content file holds). AssetUtils hands a content
 * file over Base64-encoded once more (readAssetTextOrBase64(..., true)) or as read; decrypt takes
 * either. Failures throw unchecked exceptions.
 */
public class Crypto {
    // Key of the app's own files (mconf.tdl, stat/, map/), which callers decrypt without a key.
    private static final String APP_KEY = "com.gallatec.qualera";

    /** Lower-case hex SHA-256 of the text (64 characters). */
    public static String hash(String text) {
        StringBuilder sb = new StringBuilder();
        // "%02x" keeps each byte's leading zero, so the text is always 64 characters.
        for (byte b : sha256(text)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static String checksum(String text) {
        return hash(text);
    }

    public static String digest(String text) {
        return hash(text);
    }

    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call gives different output for the same text and key, so
            // compare decrypted text, never cipher text.
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the output on one line; decryptBytes decodes with DEFAULT, which
            // accepts it with or without line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) {
        // Decoding as UTF-8 matches the encoding encrypt applies before encrypting.
        return new String(decryptBytes(text, key), StandardCharsets.UTF_8);
    }

    public static String decrypt(String text) {
        return decrypt(text, APP_KEY);
    }

    public static String decodeBase(String text) {
        return decrypt(text);
    }

    public static String decryptWithPassword(String text, String password) {
        return decrypt(text, password);
    }

    public static String decryptContent(String text, String key) {
        return decrypt(text, key);
    }

    public static String decryptText(String text, String key) {
        return decrypt(text, key);
    }

    public static InputStream decryptStream(String text, String key) {
        // The whole text is decrypted in memory first; the stream only reads the finished bytes.
        return new ByteArrayInputStream(decryptBytes(text, key));
    }

    private static byte[] decryptBytes(String text, String key) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        // A file holding encrypt's text, read through Base64, is Base64 text once more.
        if (isBase64Text(data)) {
            data = Base64.decode(data, Base64.DEFAULT);
        }
        try {
            // The layout is 16 IV bytes followed by the cipher text, as encrypt writes it. A wrong
            // key or damaged data most often fails the padding check and is thrown as
            // IllegalStateException.
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBase64Text(byte[] data) {
        for (byte b : data) {
            if (!Character.isLetterOrDigit(b) && "+/=\r\n".indexOf(b) < 0) return false;
        }
        // Counts as Base64 text only when every byte is a letter, digit, '+', '/', '=' or line
        // break, and there is at least one byte.
        return data.length > 0;
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Hashing makes any key text a 32-byte AES key, so keys of every length are accepted.
        c.init(mode, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
