package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedObject {
    static SharedPreferences.Editor editor;
    static SharedPreferences settings;

    public static void applyRuningTag(String key, Boolean room) {
        updateKey("runing_" + key, room ? "true" : "false");
    }

    public static int getInt(String key) {
        int d_kid = 0;
        if (settings != null) {
            String ss = settings.getString(key, null);
            if (ss != null) {
                d_kid = Integer.valueOf(ss);
            }
        }
        return d_kid;
    }

    public static Boolean getRuningTag(String gameBId) {
        String b = getString("runing_" + gameBId);
        if (b == null || !"true".equals(b)) {
            return false;
        } else {
            return true;
        }
    }

    public static String getString(String key) {
        return settings != null ? settings.getString(key, null) : null;
    }

    public static void init(Context activity) {
        settings = activity.getSharedPreferences(activity.getPackageName(),
                activity.MODE_PRIVATE);

    }

    public static void removeKey(String key) {
        editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void updateKey(String key, int d_kid) {
        updateKey(key, String.valueOf(d_kid));
    }

    public static void updateKey(String key, String rv) {

        ZLog.log("保存key值");

        if (settings == null) {
            ZLog.log("异常保存：" + key + "(" + rv + ")");
        } else {

            if (getString("debug") != null
                    && getString("debug").equals("true")) {
                ZLog.log("ShareData " + key + "=" + rv);
            }

            editor = settings.edit();
            editor.putString(key, rv);
            editor.commit();
        }
    }

}
