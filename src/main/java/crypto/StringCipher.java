package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with Base64 text. The key is padded with spaces to 32 bytes (AES-256) and the IV
 * to 16 bytes. Used for the stored share counter (share_number).
 */
public final class StringCipher {

    private StringCipher() {}

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(pad(key, 32), "AES"), new IvParameterSpec(pad(iv, 16)));
        return c;
    }

    private static byte[] pad(String s, int len) {
        byte[] out = new byte[len];
        java.util.Arrays.fill(out, (byte) ' ');
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, len));
        return out;
    }

    /** Returns the Base64 text, or "" when encryption fails. */
    public static String encrypt(String text, String key, String iv) {
        try {
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Returns the plain text, or "0" when the input does not decrypt (callers parse it as a count). */
    public static String decrypt(String text, String key, String iv) {
        try {
            byte[] dec = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "0";
        }
    }
}
