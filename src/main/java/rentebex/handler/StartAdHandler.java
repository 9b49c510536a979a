/*
 * Looks up the START_AD plan, picks a weighted ad platform key, maps it to a start-ad class name
 * and, if that class exists, creates and initializes it, reporting to a CommonCallListener. Each
 * missing step ends in onError with code 404, and a closed ad counts as success.
 */
package rentebex.handler;

import rentebex.config.PlansConfig;
import rentebex.factorys.PublicizesFactory;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class StartAdHandler {

    private static StartAdHandler mStartAdHandler;
    /**
     * Lazily creates a shared instance on first call; the public constructor still allows separate
     * instances.
     */
    public static StartAdHandler getInstance(){
        if(mStartAdHandler == null){
            mStartAdHandler = new StartAdHandler();
        }
        return mStartAdHandler;
    }

    public StartAdHandler(){
    }

    public void requestOtherStartAd(final CommonCallListener listener){
        PlansConfig planConfig = PublicizesHandler.getInstance().plans.getPlanConfig("START_AD");
        String adPlatformKey = null;
        if(planConfig != null){
            ZLog.log("已配置START_AD广告位，正在查询广告方案可用性");
            adPlatformKey = planConfig.getWeightAdPlatformKey("start");
        }
        if(adPlatformKey == null){
            listener.onError(404, "开屏类不存在");
            return;
        }
        ZLog.log("开屏:"+adPlatformKey);
        final String className = PublicizesHandler.getInstance().config.getStartClassName(adPlatformKey);
        if(className==null){
            listener.onError(404, "开屏类名不存在");
            return;
        }
        if (!Utils.foundClass(className)) {
            listener.onError(404, "开屏类型不存在:"+className);
            return;
        }

        // Only onError and onClose reach the caller; show, click and data-request events are
        // dropped, so success means the ad was closed, not just shown.
        PublicizesFactory.newStartAdInstance(className).onInit(new AdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                listener.onSuccess();
            }

            @Override
            public void onDataResuest() {

            }
        });
    }
}
