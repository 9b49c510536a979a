/*
 * Computes a file's MD5 by streaming it in 8 KB chunks and writing each digest byte as two
 * lowercase hex digits.
 */
package cn.m4399.operate.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件摘要
 */
public class FileHash {

    /**
     * @return 文件内容的 MD5（小写十六进制），读不了时为 null
     */
    public static String md5(File file) {
        // A missing or unreadable file throws IOException here or while reading, and the method
        // then returns null; try-with-resources closes the stream either way.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a byte prints its unsigned value, so (byte) -1 gives "ff" and 10 gives
                // "0a"; the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
