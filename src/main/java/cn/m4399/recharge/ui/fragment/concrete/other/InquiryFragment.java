/*
 * Polls the recharge service for one order's payment state and reports the outcome. onCreateView
 * shows the order id and sends the first POST. An answer whose order_stat is "1" ends the inquiry
 * with success; any other answer calls retry, which counts attempts and re-posts after INTERVAL_MS
 * through the main-thread handler. The times counter is shared across attempts, and finishWith
 * reports a PayResult through the payment state.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.util.ResourceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查询页：付款后结果未定，每 2 秒问一次充值服务这张订单（参数 "order"）付了没有；付了即成功，
 * 问满 5 次仍未付，告知“结果查询中”。此页上返回键不起作用。
 */
public class InquiryFragment extends BaseFragment {
    private static final String URL = "https://m.pay-service.example/pay/sdk_pay_notify.php?ac=inquiry";
    /**
     * Counting the first request, at most five requests go out, each sent two seconds after the
     * previous answer, before the inquiry gives up.
     */
    private static final int MAX_TIMES = 5;
    private static final long INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String orderId;
    private int times;

    public static InquiryFragment create(String orderId) {
        InquiryFragment f = new InquiryFragment();
        Bundle args = new Bundle();
        args.putString("order", orderId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void loadData() {
        orderId = getArguments().getString("order");
        paymentState = PaymentStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_inquiry"), container, false);
        ((TextView) findView(ResourceHelper.getId("m4399_id_inquiry_order"))).setText(orderId);
        inquire();
        return rootView;
    }

    private void inquire() {
        RequestParams params = new RequestParams();
        params.put("order", orderId);
        new HttpRequest().post(URL, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null body or any order_stat other than "1" counts the same as a failed
                // request.
                if (response != null && "1".equals(response.optString("order_stat"))) {
                    finishWith(9000);
                } else {
                    retry();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                retry();
            }
        });
    }

    private void retry() {
        // Pre-increment: after the fifth unanswered or unpaid reply, times reaches 5 and the
        // inquiry ends with code 8000 instead of posting again.
        if (++times >= MAX_TIMES) {
            finishWith(8000);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the request when the fragment has since left its activity, which also ends
                // the polling.
                if (isAdded()) {
                    inquire();
                }
            }
        }, INTERVAL_MS);
    }

    private void finishWith(int code) {
        // 9000 picks the success text; every other code picks the still-inquiring text.
        String message = ResourceHelper.getString(code == 9000 ? "m4399_rec_result_success" : "m4399_rec_result_inquriying_result");
        paymentState.report(getActivity(), new PayResult(getPageId(), code, message, orderId, null));
    }
}
