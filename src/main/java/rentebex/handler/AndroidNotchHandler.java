/*
 * Picks a notch client on each notch call and exposes its cutout sizes through static getters,
 * which report 0 or false while no client is set. On API level P and above the platform client is
 * used; below that, the other client is used only when AndroidSystemUtils.isMIUI() is true.
 */
package rentebex.handler;

import android.content.Context;
import android.os.Build;

import rentebex.notch.AndroidPNotchClient;
import rentebex.notch.NotchClient;
import rentebex.notch.XiaoMiNotch;
import rentebex.utils.AndroidSystemUtils;
import rentebex.utils.ZLog;

public class AndroidNotchHandler {

    private static NotchClient _client;

    public static int getTopHeight() {
        return _client != null ? _client.getTopHeight() : 0;
    }

    public static int getBottomHeight() {
        return _client != null ? _client.getBottomHeight() : 0;
    }

    public static int getLeftWidth() {
        return _client != null ? _client.getLeftWidth() : 0;
    }

    public static int getRightWidth() {
        return _client != null ? _client.getRightWidth() : 0;
    }

    public static boolean isNotch() {
        return _client != null && _client.isNotch();
    }

    public static void notch(Context activity) {

        // Stays null on pre-P devices where isMIUI is false, leaving every getter at its default.
        NotchClient notchClient = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notchClient = new AndroidPNotchClient();
        } else if (AndroidSystemUtils.isMIUI()) {
            notchClient = new XiaoMiNotch();
        }

        ZLog.warring("Notch Client is " + notchClient + " ,SDK version is " + Build.VERSION.SDK_INT);

        // Replaced on every call, so a later call can also clear a client set earlier.
        _client = notchClient;

        if (_client != null) {
            // The client is stored before init runs, so a getter called during init already
            // reaches this client.
            _client.init(activity);
        }
    }
}
