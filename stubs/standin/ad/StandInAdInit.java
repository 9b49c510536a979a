// Stand-in ad platform, written for this project (no ad service is rebuilt): its init class, which the SDK
// creates when a plan names the platform.
package standin.ad;

import android.app.Activity;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.ActivitysInit;
import rentebex.modules.ApplicationInit;

/**
 * Starts the platform once it has the game's activity, with the appId that the server's ad params give it
 * ("standin"): reports success, or an error without one.
 */
public class StandInAdInit implements ApplicationInit, ActivitysInit {
    private CommonCallListener listener;

    @Override
    public void onInit(CommonCallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivitysInit(Activity activity) {
        PublicizesPlatformConfig params = PublicizesHandler.getInstance().plans.getPublicizesPlatformConfig("standin");
        String appId = params == null ? null : params.getValue("appId");
        if (appId == null) {
            listener.onError(404, "广告平台缺少参数appId");
        } else {
            listener.onSuccess();
        }
    }
}
