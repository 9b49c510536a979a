/*
 * Redeems gift codes and links to the game center package. It checks a code's built-in check
 * character locally, sends the code to the server through GiftCodeApi, and reports loading,
 * success or failure to the GiftExchangeView given at construction. That view is the only state
 * the methods share, and every network callback hides the loading state before it shows a result.
 * The class can also build an intent aimed at the game center with this game's box id, and it can
 * test whether that package is installed.
 */
package cn.m4399.operate.giftcode;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.gift.view.GiftExchangeView;
import cn.m4399.operate.giftcode.api.GiftCodeApi;
import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class GiftCodeExchanger {
    /**
     * Receives every UI update from exchange; it is never replaced after construction.
     */
    private GiftExchangeView giftView;
    public GiftCodeExchanger(GiftExchangeView giftView) {
        this.giftView = giftView;
    }

    public Intent createGiftIntent() {
        Intent giftIntent = new Intent("com.m4399.gamecenter.action.GAME_GIFT");
        // Setting the package limits resolution of the intent to the game center app, so the
        // action alone cannot reach another app.
        giftIntent.setPackage("com.m4399.gamecenter");
        // The box id comes from DeviceManager's game info, which OnlineConfigLoader fills from the
        // online config.
        giftIntent.putExtra("game_id", DeviceManager.getInstance().getAppInfo().getBoxId());
        return giftIntent;
    }

    // The last character of a code must match the first character of the md5 of the rest
    public boolean checkCode(String code) {
        // A null or empty code is rejected before any substring call.
        boolean isCorrect = false;
        if (!TextUtils.isEmpty(code)) {
            // Hashes every character except the last; for example, "ABC7" hashes "ABC" and passes
            // only if that digest starts with "7".
            String md5Str = StringUtils.md5(code.substring(0, code.length() - 1));
            if (!TextUtils.isEmpty(md5Str)) {
                // The comparison is exact and case-sensitive, so the check character must match
                // the digest's first character as written.
                isCorrect = md5Str.substring(0, 1).equals(code.substring(code.length() - 1));
            }
        }
        return isCorrect;
    }

    public void exchange(final String code) {
        // Loading is shown before the request starts, and each of the three callbacks below hides
        // it first.
        giftView.showLoading();
        GiftCodeApi.exchange(code, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Logger.info("onFailure: [ statusCode=" + statusCode + ", responseString=" + res + "]");
                giftView.hideLoading();
                giftView.showFailure(ResourceHelper.getString("m4399single_tip_exchange_fail"),
                        TextUtils.isEmpty(res) ? ResourceHelper.getString("m4399_rec_result_no_network") : res, code);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable ,errorResponse);
                Logger.info("onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                giftView.hideLoading();
                giftView.showFailure(ResourceHelper.getString("m4399single_tip_exchange_fail"),
                        ResourceHelper.getString("m4399_rec_result_no_network"),code);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.info("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                giftView.hideLoading();
                // This default tip is used for both a null response and any code other than "200".
                String tipMessage = ResourceHelper.getString("m4399single_tip_gift_code_error");
                if(response != null){
                    String resultCode = response.optString("code");
                    JSONObject result = response.optJSONObject("result");
                    // Only the string "200" counts as success here, unlike the "100" that
                    // OnlineConfigLoader expects from its own endpoint.
                    if(!TextUtils.isEmpty(resultCode) && resultCode.equals("200")){
                        // The success_tip and gift_mark values each fall back to "" when result is
                        // missing or the field is empty.
                        giftView.showSuccess(ResourceHelper.getString("m4399single_tip_exchange_success"),
                                result == null || TextUtils.isEmpty(result.optString("success_tip"))? ""
                                        : result.optString("success_tip"),
                                code,
                                result == null || TextUtils.isEmpty(result.optString("gift_mark"))? ""
                                        : result.optString("gift_mark"));
                    }else{
                        giftView.showFailure(ResourceHelper.getString("m4399single_tip_exchange_fail"), tipMessage, code);
                    }
                }else{
                    giftView.showFailure(ResourceHelper.getString("m4399single_tip_exchange_fail"), tipMessage, code);
                }
            }

        });
    }

    public boolean isGameInstalled() {
        boolean result = false;
        try {
            // Uses the app context held by OperateCenterConfig. A NameNotFoundException means the
            // game center is not installed, and the method then returns false.
            ApplicationInfo applicationInfo = OperateCenterConfig.getConfig().getAppContext().getPackageManager().getApplicationInfo("com.m4399.gamecenter", 0);
            if (applicationInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
}
