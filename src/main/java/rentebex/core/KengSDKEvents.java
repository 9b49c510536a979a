/*
 * Each event type has two listeners. init builds an internal wrapper, returned by the _get
 * methods, that logs the event and forwards it to the listener the game passed to the matching
 * setter, if one is set. Because each wrapper reads that field when the event fires, setters can
 * be called before or after init and a replacement takes effect on the next event. Payment success
 * is not forwarded directly: it first goes through order verification, and the verification
 * outcome decides what the game hears.
 */
package rentebex.core;

import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.AdInitListener;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PayApiListener;
import rentebex.listeners.PayListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.ZLog;

/**
 * SDK监听事件
 * 事件处理在此分发
 */
public class KengSDKEvents {

    /*广告启动监听*/
    private static AdInitListener _initAdListener;
    /**
     * Listener supplied by the game; while it is null, init events are only logged and then
     * dropped.
     */
    private static AdInitListener _initAdListenerPost;
    /**
     * Returns the internal wrapper, not the listener passed to setAdInitListener, and is null
     * until init runs.
     */
    public static AdInitListener _getAdInitListener() { return _initAdListener; }
    public static void setAdInitListener(AdInitListener listener) { _initAdListenerPost = listener; }

    /*Banner广告监听*/
    private static AdListener _bannerAdListener;
    private static AdListener _bannerAdListenerPost;
    public static AdListener _getBannerAdListener() { return _bannerAdListener; }
    public static void setBannerAdListener(AdListener listener) { _bannerAdListenerPost = listener; }

    /*插页广告监听*/
    private static AdListener _interstitialAdListener;
    private static AdListener _interstitialAdListenerPost;
    public static AdListener _getInterstitialAdListener() { return _interstitialAdListener; }
    public static void setInterstitialAdListener(AdListener listener) { _interstitialAdListenerPost = listener; }

    /*视频广告监听*/
    private static VideoAdListener _videoAdListener;
    private static VideoAdListener _videoAdListenerPost;
    public static VideoAdListener _getVideoAdListener() { return _videoAdListener; }
    public static void setVideoAdListener(VideoAdListener listener) { _videoAdListenerPost = listener; }

    /*支付监听*/
    private static PayListener _payListener;
    /**
     * Package-private, unlike the other game-supplied fields, so other classes in rentebex.core
     * can read it directly.
     */
    static  PayListener _payListenerPost;
    public static PayListener _getPayListener() { return _payListener; }
    public static void setPayListener(PayListener listener) { _payListenerPost = listener;  }
    
    /*通用回调监听*/
    private static CommonCallListener _callListener;
    private static CommonCallListener _callListenerPost;
    public static CommonCallListener _getCommonCallListener() { return _callListener; }
    public static void setCommonCallListener(CommonCallListener listener) { _callListenerPost = listener; }
    

    /**
     * 事件初始化
     */
    public static void init() {
        /*Banner广告事件处理*/
        _bannerAdListener = new AdListener() {
            @Override
            public void onClick() {
                ZLog.log("横幅广告点击成果");
                // The null check is needed because the game may never call setBannerAdListener.
                if(_bannerAdListenerPost!=null) _bannerAdListenerPost.onClick();

            }

            @Override
            public void onClose() {
                ZLog.log("横幅广告关闭成功");
                if(_bannerAdListenerPost!=null) _bannerAdListenerPost.onClose();
            }

            @Override
            public void onDataResuest() {
                ZLog.log("横幅广告请求成功");
                if(_bannerAdListenerPost!=null) _bannerAdListenerPost.onDataResuest();
            }

            @Override
            public void onError(int code, String msg) {
                ZLog.log("横幅广告错误码:" + code + "(" + msg + ")");
                if(_bannerAdListenerPost!=null) _bannerAdListenerPost.onError(code, msg);
            }

            @Override
            public void onShow() {
                ZLog.log("横幅广告展示成功");
                if(_bannerAdListenerPost!=null) _bannerAdListenerPost.onShow();
            }
        };

        /*插页广告*/
        _interstitialAdListener = new AdListener() {
            @Override
            public void onClick() {
                ZLog.log("广告点击成果");
                if(_interstitialAdListenerPost!=null) _interstitialAdListenerPost.onClick();
            }

            @Override
            public void onClose() {
                ZLog.log("广告关闭成功");
                if(_interstitialAdListenerPost!=null) _interstitialAdListenerPost.onClose();
            }

            @Override
            public void onDataResuest() {
                ZLog.log("广告请求成功");
                if(_interstitialAdListenerPost!=null) _interstitialAdListenerPost.onDataResuest();
            }

            @Override
            public void onError(int code, String msg) {
                ZLog.log("错误码:"+code+"("+msg+")");
                if(_interstitialAdListenerPost!=null) _interstitialAdListenerPost.onError(code,msg);
            }

            @Override
            public void onShow() {
                ZLog.log("广告展示成功");
                if(_interstitialAdListenerPost!=null) _interstitialAdListenerPost.onShow();
            }


        };

        /*广告启动*/
        _initAdListener = new AdInitListener() {
            @Override
            public void onSuccess() {
                ZLog.log("广告初始化完成");
                if(_initAdListenerPost!=null) _initAdListenerPost.onSuccess();

            }
            @Override
            public void onError(int code, String msg){
                ZLog.log("广告初始化失败："+code+"("+msg+")");
                if(_initAdListenerPost!=null) _initAdListenerPost.onError(code,msg);
            }
        };

        /*视频广告*/
        _videoAdListener = new VideoAdListener() {
            // Unlike the other wrappers, the video wrapper forwards without logging.
            @Override
            public void onShow(){
                if(_videoAdListenerPost!=null) _videoAdListenerPost.onShow();
            }

            @Override
            public void onError(int code, String msg) {
                if(_videoAdListenerPost!=null) _videoAdListenerPost.onError(code,msg);
            }

            @Override
            public void onChannel() {
                if(_videoAdListenerPost!=null) _videoAdListenerPost.onChannel();
            }

            @Override
            public void onReward() {
                if(_videoAdListenerPost!=null) _videoAdListenerPost.onReward();
            }

        };

        /*支付*/
        _payListener = new PayListener() {
            @Override
            public void onPostPay(final Boolean isSuccess, final int id) {
            	/*API验证支付*/
            	PayOrderIDHandler.verifyPayID(id,new PayApiListener() {
            		@Override
            		public void onCallBack(int code, String msg) {
            			// Any reply, whatever its code, passes the payment's own isSuccess on
            			// unchanged.
            			ZLog.log("verifyPayID.onCallBack code="+code+" msg="+msg+" isSuccess="+isSuccess);
            			/*验证有回应时按支付结果通知*/
            			if(_payListenerPost!=null) _payListenerPost.onPostPay(isSuccess,id);
            		}
            		
            		@Override
            		public void onError(int code, String msg) {
            			// A verification error is reported to the game as a failed payment even
            			// when the payment itself reported success.
            			ZLog.log("verifyPayID.onError code="+code+" msg="+msg+" isSuccess="+isSuccess);
                    	/*验证出错，按支付失败通知*/
                    	if(_payListenerPost!=null) _payListenerPost.onPostPay(false,id);
            		}
            	
            	});
            }
            @Override
            public void onPostQuery(Boolean isSuccess, int id) {
                // Queries and errors bypass verification and reach the game unchanged.
                if(_payListenerPost!=null) _payListenerPost.onPostQuery(isSuccess,id);
            }
            @Override
            public void onPostError(int code, String msg) {
            	if(_payListenerPost!=null) _payListenerPost.onPostError(code, msg);
            }
        };


        /*通用回调*/
        _callListener = new CommonCallListener() {
            @Override
            public void onSuccess() {
                // Generic success/failure channel that logs each outcome and forwards it,
                // following the same pattern as the ad wrappers.
                ZLog.log("通用回调：成功");
                if(_callListenerPost!=null) _callListenerPost.onSuccess();
            }
            @Override
            public void onError(int code, String msg){
                ZLog.log("通用回调：失败："+code+"("+msg+")");
                if(_callListenerPost!=null) _callListenerPost.onError(code,msg);
            }
        };
    }
}
