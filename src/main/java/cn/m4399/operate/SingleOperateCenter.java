/*
 * Connects the game to the recharge SDK through one shared instance. init reads the published
 * OperateCenterConfig, sets up DeviceManager and creates a RechargeSdk whose callback forwards to
 * the game's listener. It then requests online config, whose client_id is built into the settings
 * as the app id. recharge hands the amount, product, uid and device JSON to that RechargeSdk.
 * destroy drops the listener, the SDK and the shared instance.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.operate.runtime.OnlineConfigLoader;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSdk;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 单机运营中心：游戏的入口。init 读取 OperateCenterConfig、准备设备信息、加载在线配置并创建充值 SDK；
 * recharge 打开充值界面，结果经 SingleRechargeListener 回到游戏。
 */
public class SingleOperateCenter {
    private static SingleOperateCenter instance;

    private SingleRechargeListener listener;
    private RechargeSdk rechargeSdk;

    /**
     * 充值结果：onRechargeFinished 报告充值过程的结果，notifyDeliverGoods 报告订单状态，返回是否已发放物品
     */
    public interface SingleRechargeListener {
        void onRechargeFinished(boolean paySucceeded, String message);

        boolean notifyDeliverGoods(boolean isOrderNormal, RechargeOrder order);
    }

    private SingleOperateCenter() {
    }

    /**
     * Synchronized on the class, the same lock destroy takes, so creating and clearing the
     * instance cannot interleave.
     */
    public static synchronized SingleOperateCenter getInstance() {
        if (instance == null) {
            instance = new SingleOperateCenter();
        }
        return instance;
    }

    public void init(Activity activity, SingleRechargeListener rechargeListener) {
        this.listener = rechargeListener;
        // settings() reads OperateCenterConfig.getConfig(), so without a prior Builder.build()
        // this throws NullPointerException.
        settings().build();

        DeviceManager.getInstance().init(activity);
        rechargeSdk = new RechargeSdk(activity, new PayCallback() {
            @Override
            public void onPayResult(boolean result, int resultCode, String msg, RechargeOrder order) {
                Logger.info("Recharge finished: " + resultCode + ", " + msg + ", " + order);
                // The listener field is read when the result arrives, so a result that comes after
                // destroy() is only logged.
                if (listener != null) {
                    listener.onRechargeFinished(result, msg);
                }
            }

            @Override
            public boolean notifyDeliverGoods(boolean result, RechargeOrder order) {
                // With no listener this answers false, so the goods count as not delivered.
                return listener != null && listener.notifyDeliverGoods(result, order);
            }
        });

        // The reply arrives later. Until onSuccess runs, the settings built above without setAppId
        // are the latest ones.
        new OnlineConfigLoader(activity).requestConfig(false, new OnlineConfigLoader.ConfigCallback() {
            // optInt yields 0 when client_id is missing or not a number, and that 0 is then built
            // in as the app id.
            @Override
            public void onSuccess(JSONObject result) {
                // 充值服务以在线配置给出的 client_id 识别游戏
                settings().setAppId(result.optInt("client_id")).build();
            }

            @Override
            public void onFailure() {
                Logger.info("Online config unavailable");
            }
        });
    }

    private static RechargeSettings.RechargeSettingsBuilder settings() {
        OperateCenterConfig config = OperateCenterConfig.getConfig();
        return new RechargeSettings.RechargeSettingsBuilder()
                .setAppKey(config.getGameKey())
                .setScale(config.getOrientation())
                .setDebug(config.isDebugEnabled());
    }

    /**
     * @param money       金额，单位元
     * @param productName 商品名
     */
    public void recharge(Context context, String money, String productName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("money", money);
        params.put("subject", productName);
        params.put("uid", DeviceManager.getInstance().getUserInfo().getUid());
        params.put("device_info", DeviceManager.getInstance().toJson());
        // rechargeSdk is set only by init and cleared by destroy, so call this between the two.
        rechargeSdk.startPay(context, params);
    }

    /**
     * 游戏退出时调用：不再回调游戏，下次 getInstance 得到新的运营中心
     */
    public void destroy() {
        listener = null;
        rechargeSdk = null;
        synchronized (SingleOperateCenter.class) {
            instance = null;
        }
    }
}
