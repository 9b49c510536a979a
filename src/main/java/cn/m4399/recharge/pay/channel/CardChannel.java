/*
 * Pays with a prepaid card's serial and password through the web flow: onOrderCreated copies them
 * from a CardOrder, validateInput checks them against per-channel lengths, and buildRequest sends
 * them as "kastr" and "kapwd". checkResult turns the result URL and JSON into a code, and
 * onPayResult puts in tip text for delayed (9001) and failed (7001) card results.
 */
package cn.m4399.recharge.pay.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.webpay.BaseWebPay;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.pay.flow.impl.CardPayFlow;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastUtil;

import org.json.JSONObject;

public class CardChannel extends BaseWebPay {
    /**
     * Each row is {channel id, serial length, password length}; for channel 74 a serial must be 15
     * characters and a password 19. Channels with no row get no length check.
     */
    private static final int[][] cardLengthRules = {{72, 16, 16}, {73, 17, 18}, {74, 15, 19}, {75, 19, 18}, {222, 16, 16}};
	private String cardSerial;
	private String cardPassword;

    public static class Factory implements PayChannel.Creator {
        @Override
        public PayChannel create(FragmentActivity activity, int channelId) {
            return new CardChannel(activity, channelId);
        }
    }

	private CardChannel(FragmentActivity activity, int channelId) {
		super(activity, channelId);
		paymentFlow = new CardPayFlow();
	}

	@Override
	protected RequestParams buildRequest(String channelId) {
		RequestParams requestParams = super.buildRequest(channelId);

		requestParams.put("kastr", cardSerial);
		requestParams.put("kapwd", cardPassword);

		return requestParams;
	}

	@Override
	public void onPayResult(PayResult result) {
		// Messages of 9001 and 7001 results passed here are replaced before super runs, whatever
		// text they carried.
		if (result.getCode() == 9001) {
			result.setMessage(ResourceHelper.getString("m4399_rec_card_delay_tips"));
		} else if (result.getCode() == 7001) {
			result.setMessage(ResourceHelper.getString("m4399_rec_card_error_tips"));
		}

		super.onPayResult(result);
    }

	@Override
	protected void onOrderCreated(Order order) {
		super.onOrderCreated(order);

		CardOrder cardOrder = (CardOrder) order;
		this.cardSerial = cardOrder.getSerial();
		this.cardPassword = cardOrder.getPassword();
	}

	@Override
	protected void checkResult(String resultUrl, JSONObject result) {
        int code = 0;
		String message = "";
		// Any "msg=" in the result URL counts as an error and blocks the success branch even when
		// the JSON reports success.
		boolean hasError = StringUtils.contains(resultUrl, "msg=");
        // Branch order decides the code: null JSON gives 3002 with an empty message; a failure
        // without "msg=" gives 0; a "msg=" URL containing "card-99" gives 9001 before the JSON
        // "msg" is consulted.
        if (result == null) {
            code = 3002;
        } else if (result.optString("stat").equals("success") && result.optString("order_stat").equals("1") && !hasError) {
			// Success!
            code = 9000;
            message = getResultMessage(code);
        } else if (!hasError) {
            code = 0;
        } else if (StringUtils.contains(resultUrl, "card-99")) {
			// The card payment is delayed.
            code = 9001;
            message = getResultMessage(code);
        } else if (result.has("msg") && !result.isNull("msg")) {
			// There are two cases for charge by Card(sn, pwd):
			//     1. The responded JSON object contains a non-null "msg", it
			//        should extract from it.
			//     2. Otherwise the default message is used.
            code = 7001;
			message = result.optString("msg");
		} else {
            code = 7001;
			message = getResultMessage(code);
        }

		PayResult payResult = new PayResult(channelId, code, message, orderId, null);

		// Successes and channel 222 card errors are reported with the second flag true; every
		// other code, including 0 and 3002, with the first flag true.
		if (code == 9000 || (code == 7001 && channelId == 222)) {
			notifyResult(payResult, false, true);
		} else {
			notifyResult(payResult, true, false);
		}
	}

    @Override
    protected boolean validateInput() {
        super.validateInput();

        // res starts true, so non-empty input on a channel without a row passes; only the first
        // mismatch is toasted, serial before password.
        boolean res = true;
        if (!StringUtils.isEmpty(cardSerial) && !StringUtils.isEmpty(cardPassword)) {
            for (int[] rule : cardLengthRules) {
                if (rule[0] == channelId) {
                    int snLen = rule[1];
                    int psLen = rule[2];

                    if (snLen != cardSerial.length()) {
                        // Both expected lengths go into the message, so channel 73 with a
                        // 16-character serial reports 17 and 18.
                        String msg = String.format(ResourceHelper.getString("m4399_rec_error_serial"), payConfig.channel.name, snLen, psLen);
                        ToastUtil.show(activity, msg, 2000);
                        res = false;
                        break;
                    }

                    if (psLen != cardPassword.length()) {
                        String msg = String.format(ResourceHelper.getString("m4399_rec_error_psword"), payConfig.channel.name, snLen, psLen);
                        ToastUtil.show(activity ,msg, 2000);
                        res = false;
                        break;
                    }
                }
            }
        } else {
            ToastUtil.show(activity, ResourceHelper.getString("m4399_rec_empty_serial_passwd"), 2000);
            res = false;
        }

        return res;
    }
}
