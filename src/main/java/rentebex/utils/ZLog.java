/*
 * Each call writes to Logcat first and then appends to the in-memory lists, so a warning or error
 * sits in two lists at once.
 */
package rentebex.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * SDK 日志：输出到 android.util.Log（标签 "ZLog"），并按级别留存，供调试弹窗展示。
 * logs 保存全部日志，warrings / errors 只保存对应级别。
 */
public class ZLog {

    private static final String TAG = "ZLog";

    public static ArrayList<String> logs = new ArrayList<>();
    public static ArrayList<String> warrings = new ArrayList<>();
    public static ArrayList<String> errors = new ArrayList<>();

    public static void log(String msg) {
        Log.i(TAG, msg);
        logs.add(msg);
    }

    public static void warring(String msg) {
        Log.w(TAG, msg);
        logs.add(msg);
        warrings.add(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        logs.add(msg);
        errors.add(msg);
    }

    /**
     * 错误信息附带处理提示
     */
    public static void error(String msg, String hint) {
        // The hint goes on its own line inside the same entry, so it is stored once per list, not
        // as a separate message.
        error(msg + "\n" + hint);
    }
}
