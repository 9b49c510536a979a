/*
 * The base class for payment channels. pay stores the order and validates the input, and a
 * subclass later calls startPay. submitOrder is abstract and sends a request built by
 * buildRequest. onPayStarted records the chosen method and the waiting page in shared state, and
 * cancelPayment clears that page. Results go through notifyResult, which either opens the inquiry
 * page, shows a toast and reports, or reports straight to PaymentStore.
 */
package cn.m4399.recharge.pay.channel.base;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.model.CardItem;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.info.PayInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.widget.ToastUtil;

/**
 * 支付渠道：接手订单、检查输入，向充值服务下单，再按渠道的方式付款；结果交给 PaymentStore 告知游戏。
 */
public abstract class PayChannel {
    /**
     * Lets code construct a channel for a given id without knowing its concrete class.
     */
    public interface Creator {
        PayChannel create(FragmentActivity activity, int channelId);
    }

    /** 渠道的配置：id 和名字。 */
    protected static class PayConfig {
        public final CardItem channel;

        PayConfig(CardItem channel) {
            this.channel = channel;
        }
    }

    protected FragmentActivity activity;
    protected int channelId;
    /** 充值服务给的订单号。 */
    protected String orderId;
    protected PayFlow paymentFlow;
    protected PayConfig payConfig;
    protected Order order;

    /**
     * When PayTypeList does not know channelId, the channel name is null.
     */
    protected PayChannel(FragmentActivity activity, int channelId) {
        this.activity = activity;
        this.channelId = channelId;
        PayType payType = PayTypeList.getPayType(channelId);
        payConfig = new PayConfig(new CardItem(channelId, payType == null ? null : payType.detail.shortName));
    }

    /**
     * 接手订单并检查输入。
     *
     * @return true：已处理（输入不合格，已提示），不再付款
     */
    public boolean pay(Order order, PayInfo info) {
        // The order is stored before validation runs, so validateInput can read it. A true return
        // means validation failed and payment should not go on.
        onOrderCreated(order);
        return !validateInput();
    }

    protected void onOrderCreated(Order order) {
        this.order = order;
    }

    /**
     * By default, every input passes.
     */
    protected boolean validateInput() {
        return true;
    }

    /**
     * Replaces the stored order, because the order given here may differ from the one passed to
     * pay, and submitOrder reads this field.
     */
    protected void startPay(Order order) {
        this.order = order;
        submitOrder();
    }

    /** 向充值服务下单，成功后付款。 */
    protected abstract void submitOrder();

    /**
     * The argument channelId shadows the field: it goes out as "pay_channel", while "channel_id"
     * comes from the settings. order must already be set.
     */
    protected RequestParams buildRequest(String channelId) {
        RequestParams params = new RequestParams();
        params.put("app_id", RechargeSettings.getInstance().getAppId());
        params.put("channel_id", String.valueOf(RechargeSettings.getInstance().getChannelId()));
        params.put("order", order.getOrderId());
        params.put("uid", order.getUid());
        params.put("money", order.getMoney());
        params.put("subject", order.getSubject());
        params.put("device", SdkContext.getInstance().getDeviceInfo());
        params.put("pay_channel", channelId);
        return params;
    }

    /** 服务器已建好订单，开始付款：记下这种支付方式（下次默认用它），退出时可回到这页。 */
    protected void onPayStarted() {
        // Records the method and the launch count in LaunchHistory.
        LaunchHistory.recordType(channelId);
        LaunchHistory.recordTimes();
        // The saved page id lets the UI return to this method while its result is pending.
        PaymentStore.getInstance().setSavedPageId(channelId);
    }

    protected void cancelPayment() {
        // -1 means no payment is waiting.
        PaymentStore.getInstance().setSavedPageId(-1);
    }

    /**
     * Shows a toast for 2000 ms.
     */
    protected void showError(String message) {
        ToastUtil.show(activity, message, 2000);
    }

    /** 结果要问充值服务：换到查询页。 */
    protected void awaitResult() {
        ((BaseFragment.FragmentListener) activity).pushFragment(InquiryFragment.create(orderId), channelId);
    }

    /**
     * @param show    提示结果后告知游戏
     * @param inquire 结果未定，向充值服务查询
     */
    protected void notifyResult(PayResult result, boolean show, boolean inquire) {
        // inquire takes priority over show. When neither is set, the result is reported with no
        // toast.
        if (inquire) {
            awaitResult();
        } else if (show) {
            onPayResult(result);
        } else {
            PaymentStore.getInstance().report(activity, result);
        }
    }

    public void onPayResult(PayResult result) {
        // The toast shows the result's own message, or the text for its code.
        ToastUtil.show(activity, result.getMessage(), 2000);
        PaymentStore.getInstance().report(activity, result);
    }

    protected String getResultMessage(int code) {
        // Uses PayResult's table, so unknown codes get the unknown-failure text.
        return PayResult.describe(code);
    }
}
