/*
 * File helpers for an Android app: they find files in the internal cache or the external storage
 * root, and store one string per file in a length-prefixed binary form. writeFile encodes the
 * string as UTF-8 and writes its byte count as an 8-byte little-endian long, then the bytes.
 * readString reverses this through readLong and readBytes. External files are offered only when
 * storage is mounted and has more than 1 MB free. Failures are logged or printed and come back as
 * null or false instead of being thrown.
 */
package cn.m4399.recharge.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Writes v low byte first; e.g. 300 becomes 2C 01 00 00 00 00 00 00, the order readLong
     * expects.
     */
    private static void writeLong(OutputStream os, long v) throws IOException {
        os.write((byte) ((v >>> 0) & 0xFF));
        os.write((byte) ((v >>> 8) & 0xFF));
        os.write((byte) ((v >>> 16) & 0xFF));
        os.write((byte) ((v >>> 24) & 0xFF));
        os.write((byte) ((v >>> 32) & 0xFF));
        os.write((byte) ((v >>> 40) & 0xFF));
        os.write((byte) ((v >>> 48) & 0xFF));
        os.write((byte) ((v >>> 56) & 0xFF));
    }

    private static void writeString(OutputStream os, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        // The prefix counts UTF-8 bytes, not characters; e.g. two CJK characters take 6 bytes.
        writeLong(os, b.length);
        os.write(b, 0, b.length);
    }

    private static byte[] readBytes(InputStream is, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        // read may return fewer bytes than asked for, so the loop runs until n bytes arrive or the
        // stream ends.
        while (off < n) {
            int count = is.read(b, off, n - off);
            if (count == -1)
                break;
            off += count;
        }
        // A short stream becomes an IOException, which readString catches.
        if (off != n) {
            throw new IOException("Expected " + n + " bytes, read " + off + " bytes");
        }
        return b;
    }

    private static int readByte(InputStream is) throws IOException {
        // read returns 0..255, or -1 at the end; -1 becomes EOFException, so readLong never builds
        // a value from a missing byte.
        int b = is.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    private static long readLong(InputStream is) throws IOException {
        long n = 0;
        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // wrap the shift distance and lose the upper bytes.
        n |= ((readByte(is) & 0xFFL) << 0);
        n |= ((readByte(is) & 0xFFL) << 8);
        n |= ((readByte(is) & 0xFFL) << 16);
        n |= ((readByte(is) & 0xFFL) << 24);
        n |= ((readByte(is) & 0xFFL) << 32);
        n |= ((readByte(is) & 0xFFL) << 40);
        n |= ((readByte(is) & 0xFFL) << 48);
        n |= ((readByte(is) & 0xFFL) << 56);
        return n;
    }

    /**
     * Read a UTF-8 string.
     */
    private static String readStringFromStream(InputStream is) throws IOException {
        // The 64-bit length is cut to an int. A zero length gives null, so an empty string written
        // by writeFile reads back as null.
        int n = (int) readLong(is);
        if (n == 0)
            return null;
        byte[] b = readBytes(is, n);
        return new String(b, "UTF-8");
    }

    /**
     * Judge if external storage is available.
     */
    public static boolean isExternalStorageAvailable() {
        boolean canRead = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File extSdcard = Environment.getExternalStorageDirectory();
            if (extSdcard != null && extSdcard.exists()) {
                StatFs stat = new StatFs(extSdcard.getPath());
                // Free blocks times block size, in MB, computed in double so large sizes do not
                // overflow; e.g. 1000 blocks of 4096 bytes is about 3.9 MB, which passes the
                // strict > 1 test.
                double sdAvailSize = (double) stat.getAvailableBlocks() *
                        (double) stat.getBlockSize() / (1024 * 1024);
                if (sdAvailSize > 1) {
                    canRead = true;
                }
            }
        }
        return canRead;
    }

    /**
     * Get external root storage directory.
     */
    private static File getExternalDirectory() {
        if (isExternalStorageAvailable()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Get internal cache directory, creating it if needed.
     */
    private static File getCacheDirectory(Context context) {
        // getCacheDir is the app's internal cache, and mkdirs covers the case where it does not
        // exist yet.
        File file = context.getCacheDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get file in internal cache directory.
     */
    public static File getCacheFile(Context context, String fileName) {
        File baseFile = getCacheDirectory(context);
        File targetFile = null;
        if (baseFile != null) {
            File globalFolder = new File(baseFile, "");
            if (globalFolder.exists() || globalFolder.mkdirs()) {
                // Only a File object is made here; unlike getExternalFile, the file itself is not
                // created.
                targetFile = new File(globalFolder, fileName);
            }
        }
        return targetFile;
    }

    /**
     * Get or create file in external root storage.
     */
    public static File getExternalFile(String fileName) {
        File baseFile = getExternalDirectory();
        File targetFile = null;
        if (baseFile != null) {
            File globalFolder = new File(baseFile, "");

            // Create directory if not exist.
            if (globalFolder.exists() || globalFolder.mkdirs()) {
                targetFile = new File(globalFolder, fileName);

                // Create file if not exist.
                if (!targetFile.exists()) {
                    try {
                        // createNewFile returns false when the file already exists or cannot be
                        // made, and in that case, as on an IOException, the caller gets null.
                        if (!targetFile.createNewFile()) {
                            targetFile = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetFile = null;
                    }
                }
            }
        }
        return targetFile;
    }

    public static String readString(File file) {
        String str = null;
        // A missing file reads as null, the same result as an empty stored string or a read error.
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            str = readStringFromStream(fis);
        } catch (FileNotFoundException e) {
            Logger.error("File not found: " + file.getPath());
        } catch (IOException e) {
            Logger.error("Read file error, may be it not exist");
        } finally {
            // The stream is closed on every path, and a close failure only prints, keeping the
            // string already read.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Write a string to the given file.
     */
    public static boolean writeFile(File file, String str) {
        // Assume that it is fail when create.
        boolean result = false;
        if (file != null) {
            if (!file.exists()) {
                try {
                    // When createNewFile returns false the method stops with false; an IOException
                    // here is only printed, and the write is still tried.
                    if (!file.createNewFile()) {
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates the file, so the earlier string is replaced, not
                // appended to.
                fos = new FileOutputStream(file);
                writeString(fos, str);
                result = true;
            } catch (FileNotFoundException e) {
                Logger.error("File not found: " + file.getPath());
                e.printStackTrace();
            } catch (IOException e) {
                Logger.error("IO exception when write file: " + file.getPath());
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close sets the result back to false even after the write step
                        // succeeded.
                        result = false;
                    }
                }
            }
        }
        return result;
    }
}
