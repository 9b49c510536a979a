package cn.m4399.recharge.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.function.Function;

import rentebex.utils.Utils;

/**
 * Facts about the device and the app.
 */
public class DeviceUtils {

    public static String getStoragePath(Context context) {
        // External storage is used only while it is mounted; otherwise the app's own files
        // directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }

    public static String getDeviceId(Context context) {
        // The context is not used; the id comes from Utils.
        return Utils.getDeviceId();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The SIM's carrier name, "" without one. */
    public static String getCarrier(Context context) {
        return telephony(context).getSimOperatorName();
    }

    /** WIFI, MOBILE, NONE or the connection's type name. */
    public static String getNetworkType(Context context) {
        return Utils.getNetworkType();
    }

    /** The app's manifest meta-data of that name, null when absent. */
    public static Object getMetaData(Context context, String key) {
        ApplicationInfo info = getApplicationInfo(context);
        // Returns null at any missing step: no application info, or no meta-data bundle.
        return info == null || info.metaData == null ? null : info.metaData.get(key);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 fill only the basic package fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            // GET_META_DATA is needed, or metaData stays null and getMetaData always returns null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The line's number; "" when it is unknown or the app may not read it. */
    public static String getPhoneNumber(Context context) {
        return readTelephony(context, TelephonyManager::getLine1Number);
    }

    /** The SIM's IMSI; "" when it is unknown or the app may not read it. */
    public static String getSubscriberId(Context context) {
        return readTelephony(context, TelephonyManager::getSubscriberId);
    }

    /**
     * The pay type of the SIM carrier's SMS payment (31 China Mobile, 32 China Unicom, 33 China
     * Telecom, as in PageRules.excludedIds), -1 for another or no carrier.
     */
    public static int getCarrierType(Context context) {
        // The SIM's MCC and MNC as one string: "46000" is MCC 460 followed by MNC 00.
        String operator = telephony(context).getSimOperator();
        // This returns -1 before the switch, because switching on a null string would throw.
        if (operator == null) {
            return -1;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                return 31;
            case "46001":
            case "46006":
                return 32;
            case "46003":
            case "46005":
            case "46011":
                return 33;
            default:
                return -1;
        }
    }

    /**
     * Reading needs a phone permission. Without it the call throws SecurityException, which, like
     * a null value, becomes "".
     */
    private static String readTelephony(Context context, Function<TelephonyManager, String> read) {
        try {
            String value = read.apply(telephony(context));
            return value == null ? "" : value;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
