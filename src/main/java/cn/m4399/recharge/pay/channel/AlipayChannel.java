/*
 * Pays through the Alipay SDK: submitOrder sends the order request through an IdentityVerifier
 * and, on success, stores the order id, marks the payment started and passes the response's
 * "params" string to a worker thread running PayTask.pay. The raw result string comes back as
 * handler message 1, where parseResult pulls out the status code and memo, and the code picks
 * cancel, success or failure reporting. The order id must be set before that thread starts, since
 * parseResult puts it on each PayResult.
 */
package cn.m4399.recharge.pay.channel;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.IdentityVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.info.PayInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.pay.flow.impl.AppPayFlow;
import cn.m4399.recharge.pay.request.OrderRequest;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

public class AlipayChannel extends PayChannel {
    /**
     * Maps Alipay status codes to string resource keys; parseResult uses these keys only when the
     * response has no memo, and codes missing here get a generic failure key.
     */
    private static SparseArray<String> messages = new SparseArray<>();
    /**
     * Created without a Looper, so messages run on the looper of the thread that constructs the
     * channel rather than on the pay thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        private void handleResult(String resp) {
            PayResult result = parseResult(resp);
            switch (result.getCode()) {
                // 6001 cancels the payment and then reports the fixed USER_CANCELLED result with
                // both flags false; 9000 passes the parsed result with the first flag true; any
                // other code, the 7020 fallback included, passes it with the second flag true.
                case 6001:
                    cancelPayment();
                    notifyResult(PayResult.USER_CANCELLED, false, false);
                    break;
                case 9000:
                    notifyResult(result, true, false);
                    break;
                default:
                    notifyResult(result, false, true);
                    break;
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleResult((String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    static {
        messages.put(9000, "m4399_rec_result_success");
        messages.put(8000, "m4399_rec_result_inquriying_result");
        messages.put(4000, "m4399_rec_result_system_abnormal");
        messages.put(4001, "m4399_rec_result_error_data");
        messages.put(6001, "m4399_rec_result_user_canclled");
    }

    private class PayRunnable implements Runnable {
        private String params;

        PayRunnable(String orderInfo) {
            this.params = orderInfo;
        }

        @Override
        public void run() {
            // PayTask.pay blocks until the Alipay flow finishes, which is why it runs on its own
            // thread and hands the result back through the handler.
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(params, true);
            Message msg = handler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    public static class Factory implements PayChannel.Creator {
        @Override
        public PayChannel create(FragmentActivity activity, int channelId) {
            return new AlipayChannel(activity, channelId);
        }
    }

    private AlipayChannel(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        paymentFlow = new AppPayFlow();
    }

    private String getParams(JSONObject orderInfo) {
        return orderInfo.optString("params");
    }

    private void payWithAlipay(JSONObject orderInfo) {
        String orderParams = getParams(orderInfo);
        new Thread(new PayRunnable(orderParams)).start();
    }

    private PayResult parseResult(String resp) {
        // Example: "resultStatus={9000};memo={};result={...}" gives status "9000" and an empty
        // memo, so the memo becomes the success string looked up through messages.
        String resultStatus = StringUtils.extractBetween(resp, "resultStatus=\\{", "\\}");
        // A missing or non-numeric status gives 7020, which has no entry in messages and so gets
        // the generic failure text.
        int code = StringUtils.toInt(resultStatus, 7020);
        String memo = StringUtils.extractBetween(resp, "\\};memo=\\{", "\\}");
        if (StringUtils.isEmpty(memo)) {
            memo = ResourceHelper.getString(messages.get(code, "m4399_rec_result_failed_pay_online"));
        }
        return new PayResult(channelId, code, memo, orderId, null);
    }

    @Override
    protected RequestParams buildRequest(String channelId) {
        RequestParams requestParams = super.buildRequest(channelId);
        requestParams.put("body", RechargeSettings.getInstance().getAppKey());
        return requestParams;
    }

    @Override
    public boolean pay(Order order, PayInfo holder) {
        // A true result from the base pay means it already handled the order, so startPay runs
        // only otherwise; this method reports true either way.
        if (!super.pay(order, holder)) {
            startPay(order);
        }

        return true;
    }

    @Override
    protected void submitOrder() {
        RequestParams params = buildRequest(String.valueOf(channelId));
        IdentityVerifier<JSONObject> verification = new IdentityVerifier<>(activity, new OrderRequest(params),
                new IdentityVerifier.VerifyCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean isSuccess, int code, String reason, JSONObject extra) {
                        if (isSuccess) {
                            // Order to paying.
                            orderId = extra.optString("order");
                            onPayStarted();

                            payWithAlipay(extra);
                        } else if (code == 5006) {
                            // Code 5006 maps to the fixed ORDER_REJECTED result; any other failure
                            // shows the verifier's own reason text.
                            notifyResult(PayResult.ORDER_REJECTED, false, false);
                        } else {
                            showError(reason);
                        }
                    }
                });

        verification.startVerify(ResourceHelper.getString("m4399_rec_on_processing"));
    }
}
