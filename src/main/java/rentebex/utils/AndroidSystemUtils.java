/*
 * Detects MIUI by reading a system property through reflection on the non-public SystemProperties
 * class.
 */
package rentebex.utils;

import java.lang.reflect.Method;

public class AndroidSystemUtils {

    /**
     * 系统属性 ro.miui.ui.version.name 非空即为 MIUI
     */
    public static boolean isMIUI() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            return name != null && name.length() > 0;
        } catch (Exception e) {
            // Any reflection failure counts as not MIUI instead of propagating.
            return false;
        }
    }
}
