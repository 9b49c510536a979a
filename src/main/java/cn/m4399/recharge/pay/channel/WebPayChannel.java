/*
 * Generic web payment channel whose checkResult maps the payment page's result URL and JSON to a
 * PayResult; the package-private constructor lets BankChannel extend it.
 */
package cn.m4399.recharge.pay.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.webpay.BaseWebPay;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.util.StringUtils;

import org.json.JSONObject;

public class WebPayChannel extends BaseWebPay {
    public static class Factory implements PayChannel.Creator {
        @Override
        public PayChannel create(FragmentActivity activity, int channelId) {
            return new WebPayChannel(activity, channelId);
        }
    }

	WebPayChannel(FragmentActivity activity, int channelId) {
		super(activity, channelId);
	}

	@Override
	protected void checkResult(String resultUrl, JSONObject result) {
        int code = 0;
		String message = "";
		boolean hasError = StringUtils.contains(resultUrl, "msg=");
        // Null JSON gives 7001 with the default text; success needs stat "success", order_stat "1"
        // and no "msg=" in the URL; a "msg=" URL gives 7001 with the JSON "msg" if present.
        // Anything else keeps code 0 and an empty message.
        if (result == null) {
            code = 7001;
			message = getResultMessage(code);
        } else if (result.optString("stat").equals("success")
                && result.optString("order_stat").equals("1")
                && !hasError) {
			// Success!
            code = 9000;
			message = getResultMessage(code);
        } else if (hasError) {
			// There are two cases:
			//     1. The responded JSON object contains a non-null "msg", it
			//        should extract from it.
			//     2. Otherwise the default message is used.
            code = 7001;
			if (result.has("msg") && !result.isNull("msg")) {
				message = result.optString("msg");
			} else {
				message = getResultMessage(code);
            }
        }

		PayResult payResult = new PayResult(channelId, code, message, orderId, null);

		// Only a 9000 result sets the second flag.
		notifyResult(payResult, false, code == 9000);
	}
}
