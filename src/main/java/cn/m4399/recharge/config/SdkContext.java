/*
 * Holds the recharge SDK's application context statically and the device info on one shared
 * instance. init also starts ResourceHelper and LaunchHistory with the given context.
 */
package cn.m4399.recharge.config;

import android.content.Context;

import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.util.ResourceHelper;

/**
 * 充值 SDK 的运行环境：应用的 Context 和设备信息。
 */
public class SdkContext {
    private static SdkContext instance;
    private static Context context;
    private String deviceInfo;

    public static SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    public void init(Context ctx) {
        // Storing the application context rather than the caller's context means a passed activity
        // is not kept here.
        context = ctx.getApplicationContext();
        ResourceHelper.init(ctx);
        LaunchHistory.init(ctx);
    }

    /** 已开始付款的页面，-1 为没有。 */
    public static int getSavedPageId() {
        return PaymentStore.getInstance().getSavedPageId();
    }

    public static Context getContext() {
        return context;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceInfo() {
        // Returns null until setDeviceInfo is called; ConfigLoader sends this value with its
        // config request.
        return deviceInfo;
    }
}
