/*
 * Looks up app resources by name through a Context and package name that init stores statically,
 * so init must run before any other method. Every type-specific lookup goes through getIdentifier,
 * and Resources.getIdentifier returns 0 for an unknown name.
 */
package cn.m4399.recharge.util;

import android.content.Context;

public class ResourceHelper {
    private static Context context;
    private static String packageName;

    public static int getColor(String colorName) {
        return context.getResources().getColor(getIdentifier(colorName, "color"));
    }

    public static int getIdentifier(String name, String resType) {
        return context.getResources().getIdentifier(name, resType, packageName);
    }

    public static String getString(String name, Object... params) {
        return context.getString(getStringId(name), params);
    }

    public static void init(Context ctx) {
        // Keeping the application context keeps a short-lived context such as an activity out of
        // the static field.
        context = ctx.getApplicationContext();
        packageName = ctx.getPackageName();
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static String getString(String str) {
        return context.getString(getStringId(str));
    }

    public static int getStyleId(String str) {
        return getIdentifier(str, "style");
    }
}
