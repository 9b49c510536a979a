/*
 * Handles payments through the 4399 single operate centre. onInit configures the shared centre and
 * initialises it with a recharge listener. pay looks up the product for a pay code and starts a
 * recharge for that product's price and name. The listener maps each delivered order back to a pay
 * code and reports the outcome to the SDK's pay listener. onInit has to run before pay or
 * onDestroy, because both use the centre it sets; the other lifecycle callbacks are empty.
 */
package lib.core.libpay4399;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.handler.PayHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.PayListener;
import rentebex.modules.BasePay;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 4399支付
 */

public class SDKPay extends BasePay implements ActivityLifeCycle {

    /** The operate centre that the latest onInit set up (the default pay module stays the first one created). */
    private static SingleOperateCenter mOpeCenter;
    /**
     * The most recent pay code, whichever instance was asked to pay (the default pay module stays the
     * first one created, while the operate centre reports to the latest): a result reports it only when
     * its order names no known product.
     */
    private static int _payCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Releases the centre obtained in onInit; the field is static, so this acts on the centre
        // shared by every instance.
        mOpeCenter.destroy();
    }

    /**
     * 初始化
     */
    @Override
    public void onInit(PayListener listener) {
        ZLog.warring("4399支付开始初始化");

        // 1. 从 SDK 中获取唯一的操作中心实例
        mOpeCenter = SingleOperateCenter.getInstance();

        // 2. 设置配置信息
        //
        // 横竖屏根据游戏需求而定（横屏为 0，竖屏为 1）；
        //
        // DebugEnabled 在调试阶段应设置为 true，发布时改为 false；
        //
        // GameKey 从 meta-data 读取，GameName 使用应用名；
        new OperateCenterConfig.Builder(Utils.getContext()).
                setDebugEnabled(false).
                setOrientation(Utils.getIsLandScape() ? 0 : 1).
                setSupportExcess(false).
                setGameKey(Utils.getMetaDataKey("Game_Key")).
                setGameName(Utils.getAppName()).
                build();

        // 3. 初始化
        mOpeCenter.init((Activity) Utils.getContext(), new SingleOperateCenter.SingleRechargeListener() {

            @Override
            public void onRechargeFinished(boolean paySucceeded, String message) {
                // Only logs; payment results reach the pay listener solely through
                // notifyDeliverGoods.
                ZLog.warring("4399支付状态：" + paySucceeded + "，支付结果：" + message);
            }

            @Override
            public boolean notifyDeliverGoods(boolean isOrderNormal, RechargeOrder tradeOrder) {

                // The pay code is resolved before the branch so the success and failure reports
                // carry the same code, and it is final so the delayed runnable can read it.
                final int payCode = payCodeOf(tradeOrder);
                // The boolean goes back to the SDK: true once success is reported, false on the
                // abnormal branch.
                if (isOrderNormal) {
                    ZLog.warring("4399支付支付成功，发放道具：" + tradeOrder);
                    KengSDKEvents._getPayListener().onPostPay(true, payCode);
                    return true;
                } else {
                    ZLog.warring("4399支付充值查询到的订单状态不正常，建议不要发放物品");
                    // The failure is posted 300 ms later on a Handler bound to the calling
                    // thread's looper. It reports failure with the pay code, then error 404 with
                    // the same text that is logged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KengSDKEvents._getPayListener().onPostPay(false, payCode);
                            KengSDKEvents._getPayListener().onPostError(404, "4399支付充值查询到的订单状态不正常，建议不要发放物品");
                        }
                    }, 300);

                    return false;
                }
            }
        });
    }

    /**
     * 订单所购商品的计费点（订单也可能是充值服务留存的早先订单）
     */
    private int payCodeOf(RechargeOrder order) {
        // Each entry is cut at its first colon and the part before it is parsed as the code, so
        // "3:..." gives 3; an entry without a colon gives indexOf -1, and substring throws.
        PayCodeConfig payCodes = PayHandler.getInstance().payCodes;
        for (String entry : payCodes.getPayCodeArrayList()) {
            int payCode = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            // The first product whose name equals the order subject wins, so if two products share
            // a name, both resolve to the earlier code.
            if (payCodes.getProductData(payCode).getName().equals(order.getSubject())) {
                return payCode;
            }
        }
        // When no name matches, the code from the latest pay call is used.
        return _payCode;
    }

    @Override
    public void pay(int payCode) {
        // The code is stored before the lookup, so even a code with no product becomes the
        // fallback for later results.
        _payCode = payCode;
        ZLog.warring("4399发起支付");
        ProductData productData = PayHandler.getInstance().payCodes.getProductData(payCode);
        if (productData != null) {
            float price = productData.getPrice();
            String productName = productData.getName();

            // The configured price: a whole price as a whole number (6.00 as 6), any other as it is (6.9, 0.5).
            String effectivePrice = price == (int) price ? String.valueOf((int) price) : String.valueOf(price);

            //测试模式：修改为1元的支付
            if (KengSDK.getInstance().isTestPay()) {
                // Test mode overrides the formatted price with 1 while the product name still
                // comes from the configuration.
                effectivePrice = "1";
                Utils.showLongToast("4399支付金额不允许修改为0.01，金额最小修改为1");
            }

            ZLog.log("输出支付金额：" + effectivePrice);
            // The price goes as a string in yuan; without product data no recharge starts and only
            // an error is logged.
            mOpeCenter.recharge(Utils.getContext(), effectivePrice, productName); // 单位：元
        } else {
            ZLog.error("计费点信息获取失败，暂无法支付！");
        }
    }
}
