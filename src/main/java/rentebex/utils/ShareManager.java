/*
 * Static helper over a SharedPreferences file named after the app package, storing every value as
 * a string. init must run first. Before that, reads return null or 0 and writes are only logged.
 * Integers are parsed back from strings, and running tags use the "runing_" prefix with "true" or
 * "false".
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareManager {
    /**
     * Replaced with a fresh editor on each write.
     */
    static SharedPreferences.Editor editor;
    static SharedPreferences settings;

    public static void applyRuningTag(String key, Boolean running) {
        // For example, applyRuningTag("pay", true) stores the key "runing_pay" with the value
        // "true".
        updateKey("runing_" + key, running ? "true" : "false");
    }

    public static int getInt(String key) {
        int value = 0;
        if (settings != null) {
            String stored = settings.getString(key, null);
            if (stored != null) {
                // A stored value that is not an integer makes Integer.valueOf throw
                // NumberFormatException.
                value = Integer.valueOf(stored);
            }
        }
        return value;
    }

    public static Boolean getRuningTag(String key) {
        String value = getString("runing_" + key);
        // Any value other than exactly "true", including a missing key, gives false.
        if (value == null || !"true".equals(value)) {
            return false;
        } else {
            return true;
        }
    }

    public static String getString(String key) {
        return settings != null ? settings.getString(key, null) : null;
    }

    public static void init(Context context) {
        settings = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

    }

    public static void updateKey(String key, int value) {
        updateKey(key, String.valueOf(value));
    }

    public static void updateKey(String key, String value) {
        if (settings == null) {
            ZLog.log("异常保存：" + key + "(" + value + ")");
        } else {

            // Each write is logged only when the stored "debug" key equals "true".
            if (getString("debug") != null
                    && getString("debug").equals("true")) {
                ZLog.log("ShareData " + key + "=" + value);
            }

            editor = settings.edit();
            editor.putString(key, value);
            // commit writes to disk before returning.
            editor.commit();
        }
    }

}
