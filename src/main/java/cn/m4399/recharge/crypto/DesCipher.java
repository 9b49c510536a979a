/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the fixed key and
 * IV below. encrypt turns the cipher bytes into upper-case hex through toHex, and decrypt reverses
 * that through fromHex before decrypting. Each call builds a fresh key and Cipher, so the methods
 * share no mutable state. When any step throws, the input comes back unchanged.
 */
package cn.m4399.recharge.crypto;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC encryption of strings, with the cipher text written as an upper-case HEX string.
 * On failure the input is returned unchanged.
 */
public class DesCipher {

    /**
     * DESKeySpec takes only the first 8 bytes of this string's bytes as the DES key.
     */
    private static final String SecretKey = "abcdefghigadfasf";
    /**
     * CBC mode needs an 8-byte IV, and decrypt only works if it uses the same IV as encrypt.
     */
    private static final String InitVector = "12345678";

    /**
     * Converts from HEX string to byte array;
     */
    private static byte[] fromHex(byte[] src) {
        // Two hex characters make one byte, so an odd length cannot be decoded; decrypt catches
        // the exception and returns its input.
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            String str = new String(src, i, 2);
            // parseInt gives 0..255 for two hex digits, in either case, and the cast keeps the low
            // 8 bits; e.g. "FF" gives 255, which becomes (byte) -1.
            result[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return result;
    }

    /**
     * Converts a byte array to an upper-case HEX string.
     */
    private static String toHex(byte bytes[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Take the lower 8 bits of the byte as hex digits.
            String hv = Integer.toHexString(bytes[i] & 0xFF);
            if (hv.length() == 1) {
                // Pad to 2 hex digits.
                sb.append('0');
            }
            sb.append(hv);
        }
        // Padding keeps every byte at exactly two characters, which fromHex relies on; e.g. bytes
        // {0x0A, 0xFF} give "0aff" and then "0AFF".
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * 解密
     */
    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            DESKeySpec dks = new DESKeySpec(SecretKey.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(InitVector.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The hex text is turned back into bytes before decryption, and bad padding or odd
            // length lands in the catch below. The plain bytes are decoded with the platform
            // charset, the same one encrypt used.
            return new String(cipher.doFinal(fromHex(value.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
            // Because the input is returned on failure, a caller cannot tell a failed decrypt from
            // text that was never encrypted.
            return value;
        }
    }

    /**
     * 加密
     */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            DESKeySpec dks = new DESKeySpec(SecretKey.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(InitVector.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding rounds the cipher text up to the next multiple of 8 bytes; e.g. a
            // 5-byte input gives 8 bytes, which is 16 hex characters.
            return toHex(cipher.doFinal(value.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }
}
