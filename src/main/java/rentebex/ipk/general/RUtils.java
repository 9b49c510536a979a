/*
 * Reads application meta-data and the device's ANDROID_ID through the given context.
 */
package rentebex.ipk.general;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 旧版拓展模块的工具：按传入的上下文读取应用信息
 */
public class RUtils {

    /*应用 <meta-data> 值，不存在时为 null*/
    public static String getMetaDataKey(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Null when the bundle or the key is missing; other values go through String.valueOf,
            // so integer meta-data 5 comes back as "5".
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found also yields null rather than an exception.
            return null;
        }
    }

    /*设备标识：ANDROID_ID*/
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
