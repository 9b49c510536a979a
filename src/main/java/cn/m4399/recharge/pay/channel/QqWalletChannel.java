package cn.m4399.recharge.pay.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.config.IdentityVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.info.PayInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.pay.flow.impl.AppPayFlow;
import cn.m4399.recharge.pay.request.OrderRequest;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

import java.util.List;

public class QqWalletChannel extends PayChannel {
    public static class Factory implements PayChannel.Creator {
        @Override
        public PayChannel create(FragmentActivity activity, int channelId) {
            return new QqWalletChannel(activity, channelId);
        }
    }

	private QqWalletChannel(FragmentActivity activity, int channelId) {
		super(activity, channelId);
		paymentFlow = new AppPayFlow();
	}

    private boolean isMqqApiAvailable(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqapi://"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (infos.size() > 0);
    }

	// Check qq
	private boolean checkQqInstalled() {
		PackageManager manager = activity.getPackageManager();
        // Check QQ application installed or not.
		try {
			// getPackageInfo throws NameNotFoundException when the package is missing; that path
			// shows the same install tip as a missing scheme handler, and both return false.
			PackageInfo info = manager.getPackageInfo("com.tencent.mobileqq", 0);
			if (info != null) {
                Logger.debug("mobile qq installed: %s, %s, %s", info.packageName, info.versionName, info.versionCode);
                if (isMqqApiAvailable(activity)) {
                    Logger.debug("Support mqqapi:// protocol");
                    return true;
                } else {
                    Toast.makeText(activity, ResourceHelper.getStringId("m4399_rec_qq_install_tips"), Toast.LENGTH_LONG).show();
                    Logger.debug("Do not Support mqqapi:// protocol");
                    return false;
                }
            }
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info("The package %s inquired not exist", "com.tencent.mobileqq");
            Toast.makeText(activity, ResourceHelper.getStringId("m4399_rec_qq_install_tips"), Toast.LENGTH_LONG).show();
		}
        return false;
	}

	@Override
    public boolean pay(Order order, PayInfo payInfo) {
		// If the base pay handled the order, stop here; otherwise startPay runs only when the QQ
		// check passes, and true is returned in every case.
		if (super.pay(order, payInfo)) {
			return true;
		}
        if (checkQqInstalled()) {
            // To paying if QQ exists.
            startPay(order);
        }

        return true;
    }

	@Override
	public void submitOrder() {
		// Stop if QQ unavaliable
		if (!checkQqInstalled()) {
			// checkQqInstalled has already shown the install tip when it fails, so the user sees
			// this notice after it.
			Toast.makeText(activity, ResourceHelper.getString("m4399_rec_qq_wallet_not_support"), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = buildRequest(String.valueOf(channelId));

		IdentityVerifier<JSONObject> verification = new IdentityVerifier<>(activity, new OrderRequest(params), new IdentityVerifier.VerifyCallback<JSONObject>() {
			@Override
			public void onResult(boolean isSuccess, int code, String reason, JSONObject extra) {
				if (isSuccess) {
					// The order id is stored before onPayStarted and the launch; code 5006 reports
					// ORDER_REJECTED through onPayResult, and other failures show a fixed
					// communication error instead of the verifier's reason.
					orderId = extra.optString("order");
					onPayStarted();
					launchQq(extra);
				} else if (code == 5006) {
					onPayResult(PayResult.ORDER_REJECTED);
				} else {
					showError(ResourceHelper.getString("m4399_rec_result_server_communication_error"));
				}
			}
		});

		verification.startVerify(ResourceHelper.getString("m4399_rec_on_processing"));
	}

	// Launch qq wallet.
	private void launchQq(JSONObject order) {
		// A null response or a url not starting with "mqqapi" counts as a server communication
		// error, and nothing is launched.
		if (order == null || !order.optString("url", "").startsWith("mqqapi")) {
			showError(ResourceHelper.getString("m4399_rec_result_server_communication_error"));
			return;
		}

        Uri mqq = Uri.parse(order.optString("url"));
		Intent intent = new Intent(Intent.ACTION_VIEW, mqq);
        activity.startActivity(intent);

        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                awaitResult();
            }
        }, 2000);
    }
}
