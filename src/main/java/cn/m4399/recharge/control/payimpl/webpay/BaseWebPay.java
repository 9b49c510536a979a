/*
 * Runs a web payment. pay calls startPay only when the parent's pay returns false, and it always
 * returns true. submitOrder verifies identity and places the order; on success it keeps the order
 * id, signals the start and loads the payment address on a worker thread. That thread records the
 * final address and the reply as JSON, then passes both to checkResult on the main thread.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.config.IdentityVerifier;
import cn.m4399.recharge.model.info.PayInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.pay.request.OrderRequest;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 网页支付：下单后打开服务给的支付地址，付款页最后落到结果地址；结果地址和它答的 JSON 交给 checkResult。
 */
public abstract class BaseWebPay extends PayChannel {
    /**
     * Bound to the main looper, so checkResult runs on the UI thread whichever thread loaded the
     * page.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected BaseWebPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    /** 把结果地址（可为 null）和它的应答（取不到时为 null）换成支付结果。 */
    protected abstract void checkResult(String resultUrl, JSONObject result);

    @Override
    public boolean pay(Order order, PayInfo info) {
        if (!super.pay(order, info)) {
            startPay(order);
        }
        // Returns true whether the parent handled the order or startPay was called.
        return true;
    }

    @Override
    protected void submitOrder() {
        IdentityVerifier<JSONObject> verifier = new IdentityVerifier<>(activity,
                new OrderRequest(buildRequest(String.valueOf(channelId))),
                new IdentityVerifier.VerifyCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean ok, int code, String reason, JSONObject extra) {
                        if (ok) {
                            orderId = extra.optString("order");
                            onPayStarted();
                            openPayPage(extra.optString("pay_url"));
                        } else {
                            showError(reason);
                        }
                    }
                });
        // Shows the flow's own processing text when a payment flow is set; otherwise it shows the
        // generic opening-web text.
        String message = paymentFlow != null ? paymentFlow.getProcessingMessage() : ResourceHelper.getString("m4399_rec_on_opening_web");
        verifier.startVerify(message);
    }

    private void openPayPage(final String payUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultUrl = null;
                JSONObject result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(payUrl).openConnection();
                    // Redirects are followed when the stream opens, so the final address is read
                    // after this point rather than taken from payUrl.
                    try (InputStream in = connection.getInputStream()) {
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        // 跟随跳转后的地址
                        resultUrl = connection.getURL().toString();
                        result = new JSONObject(body);
                    }
                } catch (Exception e) {
                    // A failure leaves the two locals as they were. A network error gives
                    // checkResult(null, null), while a reply that is not JSON still passes the
                    // final address with a null result.
                    Logger.info("Web pay page failed: " + e);
                }
                final String url = resultUrl;
                final JSONObject json = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkResult(url, json);
                    }
                });
            }
        }).start();
    }
}
