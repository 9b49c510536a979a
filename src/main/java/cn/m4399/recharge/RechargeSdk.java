package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.config.ConfigLoader;
import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayIconList;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.core.pending.PendingOrderChecker;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Entry point for recharging.
 */
public class RechargeSdk {

    private Context context;
    /** The local callback to notify if the payment is success and deliver goods. */
    private static PayCallback defaultCallback = new PayCallback() {

        @Override
        public void onPayResult(boolean result, int resultCode, String msg,
                                RechargeOrder rechargeOrder) {
        }

        @Override
        public boolean notifyDeliverGoods(boolean result, RechargeOrder rechargeOrder) {
            return false;
        }
    };
    /** The configuration of SDK. */
    private PayTypeList payTypes;
    private PayIconList payIcons;
    private ConfigLoader configLoader;
    private boolean configReady = false;

    private RechargeSdk(Context context) {
        this.context = context;
        // Init context
        SdkContext.getInstance().init(context);
        payTypes = new PayTypeList();
        payIcons = new PayIconList();

        configLoader = ConfigLoader.getInstance();
    }

    /**
     * Create an instance of recharge; a non-null callback replaces the shared one.
     */
    public RechargeSdk(Context context, PayCallback callback) {
        this(context);
        if (callback != null) {
            RechargeSdk.defaultCallback = callback;
        }
    }

    /**
     * Choose the pay id to start with: the recorded one if it is still usable, else the home page.
     *
     * @return The pay id
     */
    private int deducePayId() {
        int payType = PageRules.homePage;

        // Record found
        if (LaunchHistory.getTimes() != 0) {
            payType = LaunchHistory.getType();

            if (payType == 68) {
                payType = PageRules.homePage;
            } else if (PageRules.excludedPayIds.contains(payType)) {
                payType = PageRules.homePage;
            } else {
                boolean isPayAvailable = false;

                PayType payWay = PayTypeList.getPayType(payType);

                // if record pay is not exist, use the home page
                if (payWay == null || payWay.isDisabled()) {
                    payType = PageRules.homePage;
                } else {
                    boolean isDebug = RechargeSettings.getInstance().isDebug();
                    String orderId = Order.getInstance().getOrderId();
                    // Debug mode checks availability through a separate path against the same
                    // order id.
                    isPayAvailable =
                            isDebug ? payWay.isAvailableInDebug(orderId) : payWay
                                    .isAvailable(orderId);

                    if (!isPayAvailable) {
                        payType = PageRules.homePage;
                    }
                }
            }
            Logger.errorIfDebuggable("deducePayId: " + payType);
        }

        return payType;
    }

    public static PayCallback getCallback() {
        return defaultCallback;
    }

    /**
     * Start RechargeActivity with the deduced pay id
     */
    private void startRechargeActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);

        // RechargeActivity reads the starting pay id from the "dId" extra.
        intent.putExtra("dId", deducePayId());

        context.startActivity(intent);
    }

    /**
     * Apply configuration to web and local config.
     * 
     * @param data The data to apply config
     */
    private void applyConfig(JSONObject data) {
        // This loop only logs each entry. A value that is not a JSON object logs as null.
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = data.optJSONObject(key);
            Logger.errorIfDebuggable(value);
        }

        // Use the configured default pay type if the data contains it
        int payType = RechargeSettings.getInstance().getPayDefault();
        // The default is adopted only when it is positive, not excluded, and present with a
        // non-null value in data.
        if (payType > 0 && !PageRules.excludedPayIds.contains(payType)
                && !data.isNull(String.valueOf(payType))) {
            PageRules.defaultPayId = payType;
        }

        // Once both lists load successfully, later configs no longer reload them, though the
        // default pay id above still updates.
        if (!configReady) {
            boolean typeReady = payTypes.load(data);
            boolean iconsReady = payIcons.loadIcons(data);
            this.configReady = typeReady && iconsReady;
        }

    }

    /**
     * Check pending orders; the callback decides whether goods are delivered.
     */
    private void checkPendingOrders() {
        new PendingOrderChecker(context, new PendingOrderChecker.DeliverCallback() {
            @Override
            public boolean deliver(PayState state, RechargeOrder order) {
                // The boolean returned by the caller's notifyDeliverGoods is passed straight back
                // to the checker.
                return getCallback().notifyDeliverGoods(state.success(), order);
            }
        }, new Handler(Looper.getMainLooper())).check();
    }

    /**
     * Show rec dialog.
     * 
     * @param context The context to show dialog
     */
    private void launchRecharge(Context context) {
        startRechargeActivity(context);
    }

    /**
     * Fetch configuration from internet.
     * 
     * @param context The activity to show rec dialog
     */
    public void fetchRechargeConfig(final Context context) {
        Logger.info("Retry to get rec config from web...");
        configLoader.fetchFromWeb(context, false, new ConfigLoader.ConfigCallback() {

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                getCallback().onPayResult(false, resultCode, errorMsg, new RechargeOrder());
                getCallback().notifyDeliverGoods(false, new RechargeOrder());
                // Readiness is set on failure only. A successful fetch does not call setReady
                // here.
                LaunchHistory.setReady(true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A null success payload reports nothing to the callback.
                if (data != null) {
                    applyConfig(data);
                    checkPendingOrders();
                    // Reloading is skipped once configReady is true, so this reflects the first
                    // complete load.
                    if (configReady) {
                        launchRecharge(context);
                    } else {
                        getCallback().onPayResult(
                                false,
                                3008,
                                ResourceHelper
                                        .getString("m4399_rec_result_access_rec_config_error"),
                                new RechargeOrder());
                    }
                }
            }
        });
    }

    /**
     * Start to request payment channel and show recharge dialog
     * 
     * @param context The context to show recharge dialog
     * @param params The order parameters
     * @see #setRechargeConfig(JSONObject) used to setting config of recharge
     */
    public void startPay(Context context, HashMap<String, String> params) {
        Order.getInstance().setParams(params);
        // params must be non-null, and a missing "device_info" key passes null.
        SdkContext.getInstance().setDeviceInfo(params.get("device_info"));

        // This clears readiness before each pay attempt. The fetch failure path sets it back.
        LaunchHistory.setReady(false);

        if (configReady) {
            launchRecharge(context);
        } else {
            fetchRechargeConfig(context);
        }
    }

    /**
     * Set configuration of recharge
     * 
     * @param config The configuration information json data
     */
    public void setRechargeConfig(JSONObject config) {
        Logger.info("Get rec config from outside...");

        if (config != null) {
            // Apply outer config into config loader
            configLoader.applyOuterConfig(config);
            // The loader receives the outer config first, and then it is applied locally just like
            // a fetched one.
            applyConfig(config);
            checkPendingOrders();
        }
    }

    public void setDebugMode(boolean isDebug) {
        RechargeSettings.getInstance().setDebugMode(isDebug);
    }

}
