/*
 * Redeems gift codes: showExchangeCode opens an edit dialog, and its confirm button sends the
 * entered text through exchange, which posts it to the redemption endpoint via ApiHandler.post. A
 * response with code 0 goes to the ExchangeListener and closes the dialog; any other outcome
 * reports an error and leaves the dialog open for another try. getInstance is null until
 * initAppliction runs.
 */
package rentebex.handler;

import android.view.View;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ExchangeCodeHandler {
    private static ExchangeCodeHandler mExchangeCodeHandler;

    public static ExchangeCodeHandler getInstance() {

        return mExchangeCodeHandler;
    }

    public static void initAppliction() {

        if (mExchangeCodeHandler == null) {

            mExchangeCodeHandler = new ExchangeCodeHandler();
        }
    }

    public void exchange(String code, PostListener listener) {
        // A null or empty code fails at once through the listener without a request; a
        // whitespace-only code is still sent.
        if (code == null || code.length() == 0) {
            listener.onError("请填写兑换码");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // ApiHandler.post adds its common fields and the signature to this map before sending.
        map.put("redemption", "true");
        map.put("code", code);
        ApiHandler.post("kengsdk/api/getRedemptionCodeProduct", map, listener);
    }

    public void showExchangeCode(final ExchangeListener listener) {

        final AlertDialog myDialog = new AlertDialog(Utils.getContext()).builder();
        myDialog
                .setGone()
                .setTitle("礼包兑换")
                .setEdit()
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // listener is used without a null check, so showExchangeCode needs a
                        // non-null listener.
                        listener.onChannel();
                        myDialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String editMsg = myDialog.getEditMsg();
                        exchange(editMsg, new PostListener() {

                            @Override
                            public void onError(String msg) {
                                // Every network or server error maps to code 404 with a fixed
                                // message; msg is not passed on.
                                listener.onError(404, "请检查网络或兑换码，无法进行兑换");
                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    int code = result.getInt("code");
                                    if (code == 0) {
                                        ZLog.log("输出当前兑换码数据格式：" + result);
                                        listener.onSuccess(result);
                                        // Only this success path dismisses, so a failed attempt
                                        // keeps the entered code on screen.
                                        myDialog.dismiss();
                                    } else {
                                        // The server message is both toasted and passed on; a
                                        // missing "message" key throws and reaches the catch
                                        // below, which reports 404.
                                        Utils.showLongToast(result.getString("message"));
                                        listener.onError(code, result.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onError(404, "请检查网络或兑换码，无法进行兑换");
                                }
                            }
                        });
                    }
                }).show();
    }
}
