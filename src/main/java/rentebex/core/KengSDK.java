/*
 * Central entry point the game calls. initAppliction must run first: it builds the singleton and
 * the shared online, pay, plugin, app-store and announcement handlers. init(Context) then binds
 * utilities to the current Activity and returns that singleton, and initCore starts ads, exit,
 * payment, update and plugin handling. Most instance methods delegate to those handlers, and
 * lifecycle callbacks go to ActivityLifeCycleHandler. Static fields such as the input hint and
 * listeners are shared with the screens this class starts.
 */
package rentebex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.DebugAlertDialog;
import rentebex.activitys.EditActivity;
import rentebex.activitys.FloatView;
import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.AdParmasConfig;
import rentebex.config.PointConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.AndroidNotchHandler;
import rentebex.handler.AnnouncementHandler;
import rentebex.handler.AppStoreHandler;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.ExitHandler;
import rentebex.handler.OnlineHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.handler.UpdateHandler;
import rentebex.handler.VideoStartHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.DialogListener;
import rentebex.listeners.EditTextListener;
import rentebex.listeners.ExchangeListener;
import rentebex.modules.ExtendPay;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * SDK核心类
 * 负责与 系统生命周期的绑定、初始化
 * 各个功能的对接
 * 提供开发接口
 *
 */
public class KengSDK implements ActivityLifeCycle{
    /**
     * Assigned only in initAppliction, so getInstance and init return null until that has run.
     */
    private static KengSDK mKengSDK;
    private static UpdateHandler updateHandler;
    private static PluginHandler pluginHandler;
    /**
     * Read once in initAppliction from the marker file; creating or deleting the file later
     * changes nothing until initAppliction runs again.
     */
    private static Boolean _isPhoneDebug = false;
    
    /*输入框的提示文本*/
    public static String mHintText;
    /*输入限制的字符个数*/
    public static int mWordNumber;
    /**
     * Set by showInput just before EditActivity starts and reset to null by initCore, so only the
     * most recent call's listeners are kept.
     */
    public static CommonCloseListener mCmmonCloseListener;
    public static EditTextListener mEditTextListener;


    /**
     * Created by initCore only on a debug device, and only if the activity is not finishing;
     * otherwise they stay null.
     */
    public static FloatView floatview1;
    public static FloatView floatview2;

    /*****生命周期的绑定************************************************************/
    /*停止*/
    @Override public void onStop() { ZLog.log("onStop"); ActivityLifeCycleHandler.getInstance().onStop(); }
    /*开始*/
    @Override public void onStart() { ZLog.log("onStart");ActivityLifeCycleHandler.getInstance().onStart(); }
    /*注销*/
    @Override public void onDestroy() { ZLog.log("onDestroy");ActivityLifeCycleHandler.getInstance().onDestroy(); }
    /*恢复*/
    @Override public void onResume() { ZLog.log("onResume");ActivityLifeCycleHandler.getInstance().onResume();}
    /*暂停*/
    @Override public void onPause() { ZLog.log("onPause");ActivityLifeCycleHandler.getInstance().onPause(); }
    /*重启*/
    @Override public void onRestart() { ZLog.log("ononRestartResume"); ActivityLifeCycleHandler.getInstance().onRestart(); }
    /*Intent*/
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { ZLog.log("onActivityResult"); ActivityLifeCycleHandler.getInstance().onActivityResult(requestCode,resultCode,data); }
    /*新Intent*/
    @Override public void onNewIntent(Intent intent) { ZLog.log("onNewIntent"); ActivityLifeCycleHandler.getInstance().onNewIntent(intent); }
    /*权限请求结果*/
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { ZLog.log("onRequestPermissionsResult"); ActivityLifeCycleHandler.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults); }

    /*****APP定义的Handler************************************************************/
    /*支付监听*/
    private static PayHandler payHandler;
    /*退出*/
    private static ExitHandler exitHandler;
    /*在线配置*/
    private static OnlineHandler onlineHandler;
    /*APPStore*/
    private static AppStoreHandler appStoreHandler;
    /*通告*/
    private static AnnouncementHandler announcementHandler;
    /*版本号*/
    public static String getVersion() {
        return "1.0.9";
    }

    /*[1]单例对象初始化*/
    public static void initAppliction() {
        // Must come first: until init runs, every KengSDKEvents getter returns null.
        KengSDKEvents.init();
        onlineHandler = new OnlineHandler();
        PayHandler.initAppliction();
        payHandler = PayHandler.getInstance();
        // Created after PayHandler is set up but before PluginHandler; the constructor only logs.
        mKengSDK = new KengSDK();
        PluginHandler.initAppliction();
        pluginHandler = PluginHandler.getInstance();
		appStoreHandler = new AppStoreHandler("appstore_pkgname.json");
        announcementHandler = new AnnouncementHandler();
        /*调试设备配置：存在标记文件即为调试设备*/
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
        // The flag depends only on whether this file exists in the external storage root, not on
        // what it contains.
        File debugMarker = new File(path+"android.rentebex.debug.test");
        _isPhoneDebug = debugMarker.exists();
    }

    /*私有化构造函数*/
    private KengSDK() {
        ZLog.log("KengSDK init start!");
    }
    /*初始化*/
    public static KengSDK init(Context context) {
        Utils.init(context);
        // The context is cast to Activity, so passing an application or service Context throws
        // ClassCastException.
        ApplicationInitFactory.initActivity((Activity) context);
        AndroidNotchHandler.notch(context);
        // Returns the instance built by initAppliction, or null if that was never called.
        return mKengSDK;
    }
    /*获取KengSDK单例对象*/
    public static KengSDK getInstance() {
        return mKengSDK;
    }
    /***Android游戏相关调用****************************************************************/
    /*[2]SDK初始化*/
    public void initCore() {
        // Statics are reset so that a repeated initCore, for example from a new Activity, does not
        // keep views or listeners from the previous one.
        floatview1=null;
        floatview2=null;
        PublicizesHandler.getInstance().init();
        exitHandler = new ExitHandler();
        // payHandler and pluginHandler are set only by initAppliction, so calling initCore before
        // it throws NullPointerException.
        payHandler.init();
        updateHandler=new UpdateHandler();
        pluginHandler.init();

        if(isPhoneDebug()){
            ZLog.warring("当前为测试设备");
            // new Handler() binds to the calling thread's Looper, so initCore must run on a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WindowManager mWindowManager = (WindowManager)Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth =mWindowManager.getDefaultDisplay().getWidth();
                    // The views are built after a 1000 ms delay, by which time the activity may be
                    // closing, and they are skipped in that case.
                    if(!((Activity)Utils.getContext()).isFinishing()){
                        floatview1=new FloatView((Activity)Utils.getContext(),50,50);
                        // The second view is placed 270 px from the right edge, for example x=810
                        // on a 1080 px wide display, and starts hidden.
                        floatview2=new FloatView((Activity)Utils.getContext(), screenWidth-270,50);
                        floatview2.setVisibility(View.GONE);
                    }
                }
            },1*1000);
        }

        mCmmonCloseListener=null;
        mEditTextListener=null;
        mHintText=null;
        mWordNumber=0;

        /*NativeADSDK*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NativeADSDK.init();
            }
        },500);
    }
    /*通过服务器获取插页类广告位键是否可用*/
    public Boolean isOpen(String pos) {
        /*检查广告位是否开启*/
        PointConfig pc = PublicizesHandler.getInstance().plans.getPointConfig(pos);
        // A configured ad point takes precedence; only when pos has no PointConfig does the online
        // switch decide.
        if(pc!=null) return pc.plan.isAvailable(pc.getType());
        /*检查在线开关配置*/
        return onlineHandler.getSwitchOnlineValue(pos);
    }
    /*是否为审核状态*/
    public boolean isInReview() {
        String value = onlineHandler.getSystemOnlineValue("IN_REVIEW");
        // A missing value counts as in review; otherwise only "1" does, so "0" gives false and
        // null gives true.
        return value==null?true:"1".equals(value);
    }
    /*获取在线数据*/
    public String getOnlineData(String key,String defValue) {
        String value = onlineHandler.getOnlineValue(key);
        // Only null falls back to defValue; an empty string from the online data is returned as
        // is.
        return value==null?defValue:value;
    }
    /*是否为调试设备*/
    public Boolean isPhoneDebug() {
        return _isPhoneDebug;
    }
    /*广告位是否可用*/
    public Boolean isAvailable(String pos) {
        ZLog.log("输出游戏传入的广告位可用性："+pos+":"+PublicizesHandler.getInstance().isAvailable(pos));
        return PublicizesHandler.getInstance().isAvailable(pos);
    }
    /*播放横幅广告*/
    public void showBannerAd(String pos) { PublicizesHandler.getInstance().showBannerAd(pos); }
    /*关闭横幅广告*/
    public void closeBanner() { PublicizesHandler.getInstance().closeBannerAd(); }
    /*展示更多游戏*/
    public void openMoreGame() { }
    /*显示公告*/
    public void openAnnouncement() { Intent it = new Intent(Utils.getContext(), NoticeAcyivity.class);Utils.getContext().startActivity(it); }
    /*显示评论*/
    public void openCommentView(String levelKey,String resBucket){openCommentView(levelKey,resBucket,null);}
    public void openCommentView(String levelKey,String group,String token){
        // The token itself is masked in the log; only whether it is null shows.
        ZLog.log("~~~~~~~输出游戏传过来的token:"+(token==null?null:"***"));
        // The two-argument overload reaches here with a null token, which is stored as a null
        // extra.
        Intent it = new Intent(Utils.getContext(), CommentViewActivity.class);
        it.putExtra("token",token);
        it.putExtra("levelKey",levelKey);
        it.putExtra("group",group);
        ((Activity)Utils.getContext()).startActivity(it);
        /*过渡动画*/
        ((Activity)Utils.getContext()).overridePendingTransition(R.anim.comment_enter, R.anim.comment_exit);
    }
    /*检查更新*/
    public void cheakUpdate() {
        // updateHandler is created in initCore, so this throws NullPointerException if called
        // earlier.
        updateHandler.cheakUpdate();
    }

    /*有待发放道具的订单时打开订单列表*/
    public void openPayOrderIDExchange() {
        // The order list opens only when some order still has undelivered items; otherwise the
        // call only logs.
        if(PayOrderIDHandler.hasWaiting()) {
            ZLog.log("调起订单列表");
            PayOrderIDExchangeActivity.show();
        }else {
            ZLog.log("当前没有未发放道具的订单！");
        }
    }
    /*调用支付*/
    public void pay(int pid){
        // If an order record already exists for pid, the exchange list is shown instead of
        // starting a new payment.
        if(PayOrderIDHandler.getOrderIDDataAt(pid)!=null){
            openPayOrderIDExchange();
        }else{
        	PayHandler.getInstance().pay(pid); 
        }
    }
    /*登录接口*/
    public boolean login() {
        ArrayList<ExtendPay> list = PayFactory.getExtendPayList();
        // An empty list reports failure; null entries are skipped, and the first module whose
        // onLogin returns TRUE ends the loop, so later modules are not called.
        if (list.size() == 0) return false;
        for (ExtendPay pay : list) {
            if (pay==null) continue;
            // Boolean.TRUE.equals treats a null or false result from onLogin as not logged in.
            if (Boolean.TRUE.equals(pay.onLogin()))return true;
        }
        return false;
    }
    /*退出*/
    public void exit() {
        // Does nothing before initCore has created exitHandler.
        if(exitHandler!=null){
            exitHandler.exit();
        }
    }
    /*获取在线广告配置参数*/
    public AdParmasConfig getAdParamsConfig(String pos) {
        return onlineHandler.getAdParmasConfig(pos);
    }

    /*获取屏幕是否带刘海*/
    public Boolean isNotch() { return AndroidNotchHandler.isNotch(); }
    /*显示输入页*/
    public void showInput(String hintText,int wordNumber,CommonCloseListener onClose, EditTextListener onEdit){
        // Stored in statics before EditActivity starts, so values from an earlier call are
        // overwritten.
        mHintText=hintText;
        mWordNumber=wordNumber;
        mCmmonCloseListener=onClose;
        mEditTextListener=onEdit;
        Intent it = new Intent(Utils.getContext(), EditActivity.class);
        Utils.getContext().startActivity(it);
    }
    /*兑换码界面*/
    public void showExchangeCode(ExchangeListener exchangeListener) {
        ExchangeCodeHandler.getInstance().showExchangeCode(exchangeListener);
    }
    /*显示模版输入界面*/
    public void showModelInputView(String title,String inputMessage,int textLength,DialogListener dialogListener) {
        // The two button labels are fixed Chinese strings for confirm and cancel.
        DialogHandler.getInstance().showEditDialog(title,inputMessage,"确定","取消",textLength,dialogListener);
    }
    /*是否为测试支付*/
    public boolean isTestPay() {
        return DebugAlertDialog.getIsTestPay();
    }
    /*获取APPStore处理器*/
    public AppStoreHandler getAppStore() {
        return appStoreHandler;
    }
    /*获取在线通告*/
    public AnnouncementHandler getAnnouncemen() {
        return announcementHandler;
    }
    /*清除指定广告点的间隔计数*/
    public void clearAdIntervalCount(String key) {
        PointConfig pc = PublicizesHandler.getInstance().plans.getPointConfig(key);
        // Does nothing when no ad point is configured for key.
        if(pc!=null) pc.clearCount();
    }
    /*获取插件处理器*/
    public PluginHandler getPlugin() {
        return pluginHandler;
    }

    public void showAd(String pos){
        PublicizesHandler.getInstance().showAd(pos);
    }
    public void showVideoStart(){
        VideoStartHandler.play();
    }
    public void showVideoAd(String pos){
        PublicizesHandler.getInstance().showVideoAd(pos);
    }
    public static String VideoAdPos;
}
