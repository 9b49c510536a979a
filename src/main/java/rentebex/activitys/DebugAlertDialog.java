/*
 * Debug panel dialog. builder lays out the panel through the parent class and attaches one shared
 * click listener to every button; the listener then picks an action from the clicked view's id.
 * Most actions forward to SDK singletons (KengSDK, DialogHandler, DebugHandler, PublicizesHandler,
 * NativeADSDK, Utils) and report back through info, list or edit dialogs and toasts. Edit-dialog
 * actions read the typed text in onSure. The three ad-display actions map the typed tag to an ad
 * class name and pass it to showZAd. The static isTestPay flag is flipped here and read elsewhere
 * through getIsTestPay, so its value outlives any one dialog instance.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.DebugHandler;
import rentebex.handler.DialogHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class DebugAlertDialog extends AlertDialog {

    /**
     * Static, so the choice is shared by every panel instance and lasts for the life of the
     * process. It starts false, which the toggle's messages call real payment; the pay_btntest
     * button flips it.
     */
    private static Boolean isTestPay = false;
    public DebugAlertDialog(Context context) {
        super(context);
    }

    /**
     * Logs the flag before returning it, so every query leaves a trace in ZLog. Per the log text,
     * true means purchase amounts are replaced by the test amount 0.01.
     */
    public static Boolean getIsTestPay(){
        ZLog.log("测试面板输出当前是否为测试支付（测试支付会修改支付金额为0.01）："+isTestPay);
        return isTestPay;
    }

    /**
     * Records which floating view change_float last made visible: 1, the starting value, stands
     * for floatview1 and 2 for floatview2. The toggle treats any value at or below 1 as 1.
     */
    private int changeTag = 1;
    /**
     * A single listener serves every button registered in builder. ext_call is tested in its own
     * if statement; every other id goes through the else-if chain that follows, where only the
     * first matching branch runs.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        int id = view.getId();

        // This is separate from the chain below, but no later branch matches ext_call, so only
        // this call runs for it.
        if(id ==R.id.ext_call){
            KengSDK.getInstance().getPlugin().call("test","测试","参数2");
        }

        // Simulated payment: fires the pay listener's success callback directly for the typed pay
        // point, without calling KengSDK.pay.
        if(id == R.id.pay_moni){

            DialogHandler.getInstance().showEditDialog("模拟支付", "输入计费点", "到账", "取消", new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {
                    try {
                        // Integer.valueOf throws NumberFormatException on empty or non-numeric
                        // text such as "12a", and the catch turns that into a toast. Input "12"
                        // calls onPostPay(true, 12).
                        KengSDKEvents._getPayListener().onPostPay(true,Integer.valueOf(alertDialog.getEditMsg()));
                    } catch (NumberFormatException e) {
                        Utils.showLongToast("计费点需为数字！");
                    }
                }
            });
        }else if(id == R.id.pay_btntest){

            // Flips the static flag and shows a toast naming the mode that is now active.
            if(isTestPay==false){
                isTestPay = true;
                Utils.showLongToast("当前为测试支付：购买金额修改为测试金额0.01");
            }else {
                isTestPay = false;
                Utils.showLongToast("当前为真实支付：购买金额为计费点中真实金额");
            }

        }else if(id == R.id.change_float){

            // Swaps the visible floating view. From the start (changeTag 1), the first tap hides
            // floatview1 and shows floatview2; the next tap reverses that.
            if(changeTag<=1){
                changeTag = 2;
                KengSDK.floatview1.setVisibility(View.GONE);
                KengSDK.floatview2.setVisibility(View.VISIBLE);
            }else {
                changeTag = 1;
                KengSDK.floatview1.setVisibility(View.VISIBLE);
                KengSDK.floatview2.setVisibility(View.GONE);
            }
        }else if(id == R.id.sdkVersion){

            DialogHandler.getInstance().showDialog("KengSDK版本",KengSDK.getVersion());

        } else if (id == R.id.comment_log) {

            DialogHandler.getInstance().showLogList("AiLog",ZLog.logs);

        } else if (id == R.id.get_appid) {

            // Nothing is shown when the KENG_APPID metadata key is absent. The value is read a
            // second time for display.
            if(Utils.getMetaDataKey("KENG_APPID")!=null){
                DialogHandler.getInstance().showDialog("游戏appid",Utils.getMetaDataKey("KENG_APPID"));
            }

        } else if (id == R.id.adParam) {

            DebugHandler.showAdParamList();

        } else if (id == R.id.sdklist) {

            DebugHandler.showSdkList();

        } else if (id == R.id.listviewDialog) {

            // Fills 30 identical long lines to test how the list dialog lays out a lot of text.
            ArrayList<String> ts = new ArrayList<>();
            for(int i=0;i<30;i++){
                ts.add("这里是测试列表弹窗能展示多少字数用的，请忽略这个功能，吧啦吧啦--比不比不--叮咚叮咚");
            }
            DialogHandler.getInstance().showDialog("列表弹窗",ts);
        } else if (id == R.id.clearApk) {

            // A null path means no download is known for the fixed test URL. Otherwise the file is
            // deleted if it exists; if not, the dialog reports that it was already removed.
            String apkFilePath = Utils.getApkFilePath("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
            if(apkFilePath==null){
                DialogHandler.getInstance().showDialog("清理APK", "未下载过APK！");
            }else {
                File file = new File(apkFilePath);
                if(file.exists()){
                    file.delete();
                    DialogHandler.getInstance().showDialog("清理APK", "APK清理成功！");
                }else {
                    DialogHandler.getInstance().showDialog("清理APK", "APK已被清理！");
                }
            }

        } else if (id == R.id.downloadApk) {

            // If the APK for the fixed URL is already on disk, a confirm dialog offers to install
            // it. If not, a download starts and a dialog says it is in progress.
            if(Utils.existApk("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk")){
                DialogHandler.getInstance().showDialog("安装提醒", "APK(https://github.com/Justson/AgentWeb/raw/master/agentweb.apk)已经下载，是否进行安装？", "安装", "取消", new DialogListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(AlertDialog alertDialog) {
                        // The file path is looked up again when the user confirms, not when the
                        // dialog is shown.
                        Utils.installApk(Utils.getApkFilePath("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk"));
                    }
                });
            }else {
                Utils.donwloadApk("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
                DialogHandler.getInstance().showDialog("下载安装包", "正在下载APK：https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
            }

        } else if (id == R.id.recomRun) {

            // no action for this button

        }else if(id == R.id.clearAdCount){

            // Resets the ad interval counter only for the hard-coded placement game_over1.
            KengSDK.getInstance().clearAdIntervalCount("game_over1");
            DialogHandler.getInstance().showDialog("广告间隔次数清零","广告位game_over1已清理间隔次数。");

        }else if(id == R.id.openApp){

            // no action for this button

        }else if(id == R.id.cheakApp){

            // no action for this button

        }else if(id == R.id.paycodes){

            DebugHandler.showPayCodeList();

        }else if(id == R.id.cheakPhoneDebug){

            // Per its text, the message tells the tester that a marker file on the SD card makes a
            // device a test device, and that test devices get a floating debug ball.
            DialogHandler.getInstance().showDialog("是否为测试机器",(KengSDK.getInstance().isPhoneDebug()?"属于测试机器":"非测试机器")+"\n（当为测试机器时，会有一个测试悬浮球，用于测试SDK相关功能使用；添加android.rentebex.debug.test文件到SD卡可使设备成为测试设备。）");

        }else if(id == R.id.appStoreDownload||id == R.id.tjq){

            // no action for these buttons

        }else if(id == R.id.cheakLiuHai){

            // The negative message notes that notch detection is exact only on Android 9.0 and
            // above.
            DialogHandler.getInstance().showDialog("是否为刘海屏", KengSDK.getInstance().isNotch() ? "属于刘海屏" : "不属于刘海屏\n（注意：Android9.0以上可精准获取，以下版本需要根据平台实际情况处理。）");

        }else if(id == R.id.cheakAdPos){

            DebugHandler.showAdPointList();

        }else if(id == R.id.setNickName){

            // The entered nickname is only logged here, not stored or sent anywhere by this code.
            KengSDK.getInstance().showModelInputView("用户昵称设置", "在这里输入昵称", 5, new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {
                    ZLog.log("获取当前输入昵称："+alertDialog.getEditMsg());
                }
            });

        }else if(id == R.id.cheakupdate){

            KengSDK.getInstance().cheakUpdate();

        } else if (id == R.id.showalertdialog01) {

            // Sample dialogs with one and two buttons, shown with no listener passed.
            DialogHandler.getInstance().showDialog("单个按钮的兑换窗","测试内容，看看长长的内容；测试内容，看看长长的内容；测试内容，看看长长的内容；","点击关闭",null);

        } else if (id == R.id.showalertdialog02) {

            DialogHandler.getInstance().showDialog("确认框","确认框内容","确定","关闭",null);

        } else if (id == R.id.pay_btn) {

            // Real payment through KengSDK.pay. The typed pay ID is parsed once for the warning
            // log and again for the call. Non-numeric input throws in the log line, before pay is
            // reached, and ends in the toast.
            DialogHandler.getInstance().showEditDialog("真实支付", "输入计费点", "支付", "取消", new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {
                    try {
                        ZLog.warring("支付ID："+alertDialog.getEditMsg()+" int="+Integer.valueOf(alertDialog.getEditMsg()));
                        KengSDK.getInstance().pay(Integer.valueOf(alertDialog.getEditMsg()));
                    } catch (NumberFormatException e) {
                        Utils.showLongToast("计费点需为数字！");
                    }

                }
            });

        } else if (id == R.id.comment_btn) {

            KengSDK.getInstance().openCommentView("MengSuo","keng");

        } else if (id == R.id.initad) {

            DialogHandler.getInstance().showDialog("当前渠道",Utils.getChannel());

        } else if (id == R.id.showinter) {

            DialogHandler.getInstance().showEditDialog("展示插屏", "输入广告标示", "展示", "取消", new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {

                    // config maps the typed tag to an interstitial class name. showZAd treats a
                    // null name as a tag without a mapping and reports that in a dialog.
                    String adClassName = PublicizesHandler.getInstance().config.getAdClassName(alertDialog.getEditMsg());
                    showZAd(adClassName, alertDialog.getEditMsg(),"插屏");
                }
            });

        } else if (id == R.id.shoevideo) {

            DialogHandler.getInstance().showEditDialog("展示视频", "输入广告标示", "展示", "取消", new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {

                    // The same flow as the interstitial branch, but the name comes from the video
                    // mapping.
                    String adClassName = PublicizesHandler.getInstance().config.getVideoClassName(alertDialog.getEditMsg());
                    showZAd(adClassName, alertDialog.getEditMsg(),"视频");
                }
            });

        } else if (id == R.id.shoebanner) {

            DialogHandler.getInstance().showEditDialog("展示横幅", "输入广告标示", "展示", "取消", new DialogListener() {
                @Override
                public void onChannel() {

                }

                @Override
                public void onSure(AlertDialog alertDialog) {

                    // Banner mapping. showZAd also refuses to show a banner while another one is
                    // current.
                    String adClassName = PublicizesHandler.getInstance().config.getBannerClassName(alertDialog.getEditMsg());
                    showZAd(adClassName, alertDialog.getEditMsg(),"横幅");
                }
            });

        } else if (id == R.id.closebanner) {

            // Closes the banner through KengSDK rather than by clearing currentBannerAd here.
            KengSDK.getInstance().closeBanner();

        } else if (id == R.id.shownative) {

            NativeADSDK.showBigBannerAd();

        } else if (id == R.id.closenative) {

            NativeADSDK.closeBigBannerAd();

        } else if (id == R.id.moregame_btu) {

            KengSDK.getInstance().openMoreGame();

        }else if(id == R.id.moregame_btu){

            KengSDK.getInstance().openMoreGame();

        }else if(id == R.id.webview){

            // Opens a fixed page in the in-app web view.
            Utils.openWebView("https://www.baidu.com/");

        }else if(id == R.id.tosi){

            Utils.showLongToast("这是showLongToast吐司的测试");

        }else if(id == R.id.gg){

            KengSDK.getInstance().openAnnouncement();

        }else if(id == R.id.payorder){

            KengSDK.getInstance().openPayOrderIDExchange();

        }else if(id == R.id.shenhe){

            DialogHandler.getInstance().showDialog("审核状态",KengSDK.getInstance().isInReview()?"审核中":"非审核");

        }else if(id == R.id.servertime){

            // The result arrives asynchronously through the callback. Success shows the raw JSON;
            // failure shows the error message.
            Utils.getServerTime(new PostListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    DialogHandler.getInstance().showDialog("服务器时间",jsonObject.toString());

                }

                @Override
                public void onError(String msg) {
                    DialogHandler.getInstance().showDialog("服务器时间","发生错误："+msg);
                }
            });
        }else if(id == R.id.showexchangecode){

            // Each outcome of the exchange-code flow (cancel, success with JSON, error with code
            // and message) is reported as a toast.
            KengSDK.getInstance().showExchangeCode(new ExchangeListener() {
                @Override
                public void onChannel() {
                    Utils.showLongToast("兑换取消");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Utils.showLongToast("兑换成功："+jsonObject.toString());
                }

                @Override
                public void onError(int code, String msg) {
                    Utils.showLongToast("兑换错误："+code+","+msg);
                }
            });
        }
        }
    };

    /**
     * Shows the factory's ad instance for className, or explains in a dialog why it can't. The
     * checks run in order: null class name (no mapping for adTag); null instance; not loaded,
     * which triggers onLoad and reports failure; a banner while another banner is current, which
     * is refused; otherwise onShow. adType is used only in messages. Example: a tag mapped to an
     * interstitial that is not yet loaded gets onLoad and a failure dialog on the first tap; a
     * later tap can show it once loading finishes.
     */
    private ZAd showZAd(String className,String adTag,String adType){
        if(className==null){
            DialogHandler.getInstance().showDialog("弹出"+adType+"失败", "原因：" + adTag + "没有" + adType + "映射配置信息。");
        }else {
            // The factory result is cast to BaseAd so that isLoaded, onShow and onLoad can be
            // called on any ad type.
            BaseAd ad = (BaseAd)PublicizesFactory.getZAdFormClass(className);
            if(ad!=null&&ad.isLoaded()){
                if(ad instanceof BannerAd){
                    // Only one banner may be current at a time. currentBannerAd is set before
                    // onShow, so further banner requests are refused until that field is cleared
                    // elsewhere.
                    if(PublicizesHandler.getInstance().currentBannerAd!=null){
                        DialogHandler.getInstance().showDialog("弹出横幅失败", "原因：已有横幅在展示状态中，需要关闭横幅后才能展示第二次。");
                    }else {
                        PublicizesHandler.getInstance().currentBannerAd = (BannerAd) ad;
                        ad.onShow();
                    }
                }else {
                    ad.onShow();
                }
            }else if(ad==null){
                DialogHandler.getInstance().showDialog("弹出"+adType+"失败", "原因：" + adTag + "没有初始化成功"+adType+"实例("+className+")。");
            }else {
                // Starts a reload so that a later tap can succeed; this tap still reports failure.
                ad.onLoad();
                DialogHandler.getInstance().showDialog("弹出"+adType+"失败", "原因："+ adTag + "没有成功加载"+adType+"广告，已重新进行加载操作。");
            }
        }
        return null;
    }

    @Override
    public AlertDialog builder(int layoutId){
        super.builder(layoutId);
        currentView.findViewById(R.id.comment_log).setOnClickListener(listener);
        currentView.findViewById(R.id.get_appid).setOnClickListener(listener);
        currentView.findViewById(R.id.comment_btn).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_btn).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_btntest).setOnClickListener(listener);
        currentView.findViewById(R.id.ext_call).setOnClickListener(listener);
        currentView.findViewById(R.id.change_float).setOnClickListener(listener);
        currentView.findViewById(R.id.initad).setOnClickListener(listener);
        currentView.findViewById(R.id.showinter).setOnClickListener(listener);
        currentView.findViewById(R.id.shoevideo).setOnClickListener(listener);
        currentView.findViewById(R.id.shoebanner).setOnClickListener(listener);
        currentView.findViewById(R.id.closebanner).setOnClickListener(listener);
        currentView.findViewById(R.id.shownative).setOnClickListener(listener);
        currentView.findViewById(R.id.closenative).setOnClickListener(listener);
        currentView.findViewById(R.id.moregame_btu).setOnClickListener(listener);
        currentView.findViewById(R.id.webview).setOnClickListener(listener);
        currentView.findViewById(R.id.tosi).setOnClickListener(listener);
        currentView.findViewById(R.id.gg).setOnClickListener(listener);
        currentView.findViewById(R.id.payorder).setOnClickListener(listener);
        currentView.findViewById(R.id.shenhe).setOnClickListener(listener);
        currentView.findViewById(R.id.servertime).setOnClickListener(listener);
        currentView.findViewById(R.id.showexchangecode).setOnClickListener(listener);
        currentView.findViewById(R.id.showalertdialog01).setOnClickListener(listener);
        currentView.findViewById(R.id.showalertdialog02).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakupdate).setOnClickListener(listener);
        currentView.findViewById(R.id.setNickName).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakAdPos).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakLiuHai).setOnClickListener(listener);
        currentView.findViewById(R.id.tjq).setOnClickListener(listener);
        currentView.findViewById(R.id.appStoreDownload).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakPhoneDebug).setOnClickListener(listener);
        currentView.findViewById(R.id.paycodes).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakApp).setOnClickListener(listener);
        currentView.findViewById(R.id.openApp).setOnClickListener(listener);
        currentView.findViewById(R.id.clearAdCount).setOnClickListener(listener);
        currentView.findViewById(R.id.recomRun).setOnClickListener(listener);
        currentView.findViewById(R.id.downloadApk).setOnClickListener(listener);
        currentView.findViewById(R.id.clearApk).setOnClickListener(listener);
        currentView.findViewById(R.id.listviewDialog).setOnClickListener(listener);
        currentView.findViewById(R.id.sdklist).setOnClickListener(listener);
        currentView.findViewById(R.id.adParam).setOnClickListener(listener);
        currentView.findViewById(R.id.sdkVersion).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_moni).setOnClickListener(listener);
        return this;
    }
    /**
     * Returns the scroll view's layout-param height. That value can be a size constant such as
     * MATCH_PARENT or WRAP_CONTENT rather than a pixel count.
     */
    public int getScrollViewHeight(){
        ScrollView scrollView = (ScrollView) currentView.findViewById(R.id.scrollView);
        return scrollView.getLayoutParams().height;
    }

    /**
     * Changes the height in the scroll view's existing layout params, then sets them again so the
     * view applies the change. Returns this so calls can be chained.
     */
    public AlertDialog setScrollViewHeight(int height){
        ScrollView scrollView = (ScrollView) currentView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = height;
        scrollView.setLayoutParams(layoutParams);
        return this;
    }

}
