/*
 * Holds the debuggable flag read from the application info and routes configuration errors to the
 * error log.
 */
package rentebex.utils;

import android.content.pm.ApplicationInfo;

/**
 * SDK 调试状态与配置错误上报
 */
public class KSDK {

    /*应用是否为可调试包*/
    public static boolean isDebug;

    public static void init() {
        // Requires Utils.init first, because the context comes from there.
        isDebug = (Utils.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ZLog.log("调试模式[" + isDebug + "]");
    }

    /**
     * 上报支付配置错误
     */
    public static void errorPay(int code, String title, String hint) {
        ZLog.error("[" + code + "]" + title, hint);
    }
}
