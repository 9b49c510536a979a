/*
 * Keeps a launch count, a times counter and the last pay type as strings in a SettingsStore named
 * rec_config/history, plus a ready flag held in memory. init must run before every method except
 * setReady and isReady, since the rest use the static store, which is null until then.
 */
package cn.m4399.recharge.config;

import android.content.Context;

import cn.m4399.recharge.util.SettingsStore;
import cn.m4399.recharge.util.StringUtils;

/**
 * 充值渠道历史记录类，记录充值过的渠道。
 */
public class LaunchHistory {
    private static SettingsStore store;

    /**
     * Held only in memory and never written to the store.
     */
    private static boolean ready;

    private static String getValue(String key, String defVal) {
        return store.getString(key, defVal);
    }

    /**
     * With nothing stored, the count starts from 0, so the first call saves 1.
     */
    public static void recordLaunch() {
        String value = getValue("launch", "0");
        int launching = StringUtils.toInt(value, 0);
        save("launch", String.valueOf(++launching));
    }

    public static void recordType(int type) {
        save("type", String.valueOf(type));
    }

    public static void init(Context context) {
        store = new SettingsStore(context, "rec_config", "history");
    }

    public static void setReady(boolean ready) {
        LaunchHistory.ready = ready;
    }

    public static void recordTimes() {
        int times = getTimes() + 1;
        save("times", String.valueOf(times));
    }

    private static void save(String key, String value) {
        store.putValue(key, value);
    }

    public static int getTimes() {
        String value = getValue("times", null);
        if (value != null) {
            return StringUtils.toInt(value, 0);
        }
        return 0; // 初始为0
    }

    /**
     * 68 is returned both when no type is stored and when the stored text does not parse.
     */
    public static int getType() {
        String value = getValue("type", null);
        if (value != null) {
            return StringUtils.toInt(value, 68);
        }
        return 68;
    }

    /**
     * True when nothing is stored or the count is exactly 1. After one recordLaunch it is still
     * true; after two it is false.
     */
    public static boolean isFirstLaunch() {
        String value = getValue("launch", null);
        if (value != null) {
            return StringUtils.toInt(value, 0) == 1;
        }

        return true;
    }

    public static boolean isReady() {
        return ready;
    }
}
