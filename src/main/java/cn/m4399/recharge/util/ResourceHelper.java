package cn.m4399.recharge.util;

import android.content.Context;

public class ResourceHelper {
    private static Context context;
    private static String packageName;

    public static int getColor2(String colorName) {
        return context.getResources().getColor(getIdentifier2(colorName, "color"));
    }

    public static int getIdentifier2(String name, String resType) {
        return context.getResources().getIdentifier(name, resType, packageName);
    }

    public static String getString(String name, Object... params) {
        return context.getString(getStringId(name), params);
    }

    public static void init(Context context1) {
        context = context1.getApplicationContext();
        packageName = context1.getPackageName();
    }

    public static int getDrawableId(String name) {
        return getIdentifier2(name, "drawable");
    }

    public static int getId(String name) {
        return getIdentifier2(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier2(name, "layout");
    }

    public static int getStringId(String name) {
        return getIdentifier2(name, "string");
    }

    public static String getString(String str) {
        return context.getString(getStringId(str));
    }

    public static int getStyleId(String str) {
        return getIdentifier2(str, "style");
    }
}
