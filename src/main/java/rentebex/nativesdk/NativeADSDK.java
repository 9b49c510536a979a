/*
 * Creates one native ad object by reflection and keeps it in a static field for the other methods
 * to use. init reads a class name from the NATIVEAD_CLASSID metadata key, loads that class and
 * builds it with its first public constructor. It then registers a listener whose callbacks are
 * all empty and stores the result. The availability, show and close methods first check KengSDK's
 * review state, then hand off to the stored ad. Before a successful init they do nothing or return
 * false, so init must run first.
 */
package rentebex.nativesdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import rentebex.core.KengSDK;
import rentebex.listeners.AdListener;
import rentebex.modules.NativeGameAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class NativeADSDK {

    /**
     * Stays null until init builds an ad; every static method below reads it.
     */
    public static NativeGameAd _nativeAd;

    /**
     *
     * 初始化原生广告，广告类名由 NATIVEAD_CLASSID 元数据指定
     *
     */
    public static void init(){
        String className = Utils.getMetaDataKey("NATIVEAD_CLASSID");
        ZLog.log("输出原生广告类：" + className);

        NativeGameAd nativeAd = null;
        if(className!= null &&  !className.isEmpty()) {
            try {
                Class adClass = Class.forName(className);

                Constructor<?>[] _constructors = adClass.getConstructors();
                try {
                    // Calls the first entry of getConstructors() with no arguments; if that
                    // constructor needs arguments, the IllegalArgumentException is caught and
                    // nativeAd stays null.
                    nativeAd = (NativeGameAd) _constructors[0].newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException localError) {
                // A missing class is only logged, so no ad is registered or stored.
                ZLog.log("广告类不存在：" + className);
            }
        }else{
            ZLog.error("当前渠道无原生广告");
        }

        if(nativeAd != null){
            // Every callback in this listener is empty, so ad events are not acted on here.
            nativeAd.onInit(new AdListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onClick() {

                }

                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onDataResuest() {

                }

                @Override
                public void onClose() {

                }
            });

            // Set only after onInit returns; a later init that fails leaves any earlier ad in
            // place.
            _nativeAd = nativeAd;
        }
    }

    /**
     * 当前是否有广告
     */
    public static Boolean isHasBigBannerAd(){
        // While in review this reports no ad, whatever the load state.
        if(KengSDK.getInstance().isInReview()){
            return false;
        }

        if(_nativeAd != null){
            return _nativeAd.isLoaded();
        }
        return false;
    }

    /**
     * 显示大盒子广告
     */
    public  static void showBigBannerAd(){
        // Showing is suppressed during review.
        if(KengSDK.getInstance().isInReview()){
            return;
        }

        if(_nativeAd != null){
            _nativeAd.onShow();
        }
    }

    /**
     *
     * 关闭大盒子 广告
     */
    public  static void closeBigBannerAd(){
        // Closing is also skipped during review.
        if(KengSDK.getInstance().isInReview()){
            return;
        }

        if(_nativeAd != null){
            _nativeAd.onClose();
        }
    }
}
