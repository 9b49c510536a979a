/*
 * Submits a pay request, checks the server's reply and, when the server asks for it, runs a
 * captcha round before submitting again. startVerify stores the loading text and calls
 * submitRequest, whose JSON reply goes to handleResponse; a success reply must pass checkUid
 * before the PayRequest parses it into the callback's data. A request_unusual reply opens
 * FtnnIDCodeDialog, loadCaptcha fills it with an image, and checkCaptcha posts the typed text; a
 * success reply sets bit 4 in verifyFlags and posts the original request again. Failures of the
 * pay request itself end in notifyFailure, which records the result on the PayRequest and then
 * calls the callback.
 */
package cn.m4399.recharge.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.pay.request.PayRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.thirdparty.http.AsyncClient;
import cn.m4399.recharge.thirdparty.http.BinaryResponseHandler;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.ToastUtil;
import cn.m4399.recharge.util.FileUtil;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Account identity.
 */
public class IdentityVerifier<Type> {
    /**
     * Used for the HTTP client, both dialogs, toasts and the cache-file fallback in saveUid.
     */
    private Context context;
    /**
     * Supplies the URL and params for submitRequest, parses a success reply, and takes the result
     * code on failure.
     */
    private PayRequest<Type> request;
    private VerifyCallback<Type> callback;

    /**
     * Bit mask that starts at 0. Bit 4 is set after a passed captcha and makes a later
     * request_unusual fail. Bit 2, tested by isCheckFlag, suppresses the progress dialog, so while
     * it is clear the dialog is shown around each submit.
     */
    private int verifyFlags;
    private ProgressDialog progressDialog;
    private FtnnIDCodeDialog dialog;
    /**
     * Shared by the captcha image and captcha check requests; created once per verifier.
     */
    private AsyncClient httpClient;

    /**
     * Set by startVerify and reused when submitRequest runs again after a passed captcha.
     */
    private String loadingMessage;

    public IdentityVerifier(Context context, PayRequest<Type> request,
            VerifyCallback<Type> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;

        // 验证码
        this.httpClient = new AsyncClient(this.context);
    }

    /**
     * Fetches a fresh captcha image when the dialog first opens and on each refresh click. A
     * network failure only shows a toast and leaves the dialog as it is.
     */
    private void loadCaptcha() {
        String url = "https://m.pay-service.example/pay/sdk_pay_notify.php?ac=captcha";

        // This local HttpRequest hides the PayRequest field of the same name for the rest of the
        // method.
        HttpRequest request = new HttpRequest();
        request.setClient(httpClient);
        String allowedContentTypes[] = new String[] { "image/png", "image/jpeg" };
        request.get(url, new BinaryResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Bitmap captcha = null;
                if (binaryData != null) {
                    captcha = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                }
                if (null != dialog) {
                    dialog.setCaptcha(captcha);
                    // The loaded status is set only once a response arrives; the bitmap may be null
                    // when decoding fails.
                    dialog.setStatus(FtnnIDCodeDialog.STATUS_LOADED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                    Throwable error) {
                showToast(ResourceHelper.getString("m4399_rec_id_refresh_no_network"));
            }
        });
    }

    /**
     * Maps the reply's stat field to an outcome. success goes through checkUid and then parse.
     * request_unusual may open the captcha dialog. mark_repeat fails with 5006. Every other value,
     * including a missing stat, fails with 3009.
     */
    private void handleResponse(JSONObject payResponse) {
        String stat = payResponse.optString("stat");
        if ("success".equals(stat)) {
            boolean ok = checkUid(payResponse);
            // 帐号不匹配: checkUid has already reported it through notifyFailure.
            if (ok) {
                // Reached only when checkUid accepted the uid; code 0 and a null message mark
                // success for the callback.
                Type payResult = request.parse(payResponse);
                callback.onResult(true, 0, null, payResult);
            }
        } else {
            String msg = payResponse.optString("msg");
            Logger.info("onRequestSuccess, but get abnormal result: " + msg);
            if ("error".equals(stat)) { // 错误
                notifyFailure(3009, msg);
            } else if ("request_unusual".equals(stat)) { // 启用验证码
                // When the captcha flag is set a repeated request_unusual fails instead of showing
                // the dialog again. checkCaptcha sets it once the user passed the captcha.
                if (isCaptchaFlag(verifyFlags)) {
                    notifyFailure(3009, msg);
                } else {
                    showCaptchaDialog();
                }
            } else if ("mark_repeat".equals(stat)) { // 重复上报
                notifyFailure(5006, msg);
            } else if ("error_exceed_limits_sms".equals(stat)) { // 短信充值额度
                notifyFailure(3009, msg);
            } else {
                notifyFailure(3009, msg);
            }
        }
    }

    /**
     * Records the failure on the PayRequest before the callback runs, so a callback that reads the
     * request already sees the result.
     */
    private void notifyFailure(int resultCode, String resultMsg) {
        request.setResult(false, resultCode);

        callback.onResult(false, resultCode, resultMsg, null);
    }

    /**
     * One dialog is reused across calls, but both listeners are set again each time. The dialog is
     * shown before the image arrives, and loadCaptcha fills the image in later.
     */
    private void showCaptchaDialog() {
        if (dialog == null) {
            dialog = new FtnnIDCodeDialog(context);
        }

        dialog.setOnRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the typed text so it is not checked against the new image.
                dialog.clearInput();
                loadCaptcha();
            }
        });
        // 检查验证码
        dialog.setOnSubmitListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkCaptcha(dialog.getCaptcha());
            }
        });
        dialog.show();

        loadCaptcha();
    }

    private void resetCaptcha() {
        // Leaves the dialog open in the wrong state so the user can retype or press refresh.
        dialog.setStatus(FtnnIDCodeDialog.STATUS_WRONG);
    }

    /**
     * Posts the typed text together with the stored uid. Only a stat of success unlocks a new
     * submit, and any other stat marks the dialog wrong. A null reply or a network failure shows a
     * toast and leaves the dialog open.
     */
    private void checkCaptcha(String captcha) {
        String url = "https://m.pay-service.example/pay/sdk_pay_notify.php?ac=checkcap";
        HttpRequest request = new HttpRequest();
        RequestParams params = new RequestParams();
        params.put("uid", Order.getInstance().getUid());
        params.put("token", "");
        params.put("captcha", captcha);

        Logger.errorIfDebuggable("checkIdCode params: " + params);

        request.setClient(httpClient);
        request.post(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.errorIfDebuggable("checkIdCode, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                if (response != null) {
                    String stat = response.optString("stat");
                    if (stat.equals("success")) { // 验证成功，提交数据
                        // Sets the bit read by isCaptchaFlag, so if the resubmitted request again
                        // returns request_unusual it fails with 3009 instead of reopening the
                        // dialog.
                        verifyFlags |= 4;
                        dismissAndSubmit();
                    } else {
                        resetCaptcha();
                    }
                } else {
                    showToast(ResourceHelper.getString("m4399_rec_id_fail_no_network"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                showToast(ResourceHelper.getString("m4399_rec_id_fail_no_network"));

                Logger.errorIfDebuggable("checkIdCode, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showToast(ResourceHelper.getString("m4399_rec_id_fail_no_network"));

                Logger.errorIfDebuggable("checkIdCode, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");
            }
        });
    }

    private void showToast(String msg) {
        ToastUtil.show(context, msg, 2000);
    }

    /**
     * Closes the dialog and then posts the original PayRequest again with the same URL and params.
     */
    private void dismissAndSubmit() {
        dialog.dismiss();
        submitRequest();
    }

    private boolean isCheckFlag(int flag) {
        // Example: with verifyFlags = 4, isCaptchaFlag is true and isCheckFlag is false; with 6,
        // both are true.
        return (flag & 2) == 2;
    }

    private boolean isCaptchaFlag(int flag) {
        return (flag & 4) == 4;
    }

    // 判断充值帐号是否和登录帐号匹配
    private boolean checkUid(JSONObject orderResponse) {
        // Compares the uid in the reply with the stored one. An empty local uid adopts the remote
        // one and passes, a match passes, and a mismatch fails with 5002. A missing or empty
        // remote uid fails with 5001. When it returns false it has already called notifyFailure,
        // so the caller must not report again.
        String localUid = Order.getInstance().getUid();

        // A JSON null and an empty string both count as no uid.
        if (!orderResponse.isNull("uid")
                && !StringUtils.isEmpty(orderResponse.optString("uid"))) { // 有效充值帐号
            String remoteUid = orderResponse.optString("uid");

            Logger.errorIfDebuggable(localUid + ": " + remoteUid);

            if (StringUtils.isEmpty(localUid)) { // 本地存储充值帐号为空
                // The server's uid becomes the local one here, so later replies must match it.
                saveUid(remoteUid);
                return true;
            } else if (!localUid.equals(remoteUid)) { // 充值帐号不符
                notifyFailure(5002, PayResult.getMessage(5002));
                return false;
            }

            return true;
        } else {
            notifyFailure(5001, PayResult.getMessage(5001));
        }
        return false;
    }

    // 保存充值帐号
    private void saveUid(String uid) {
        // 保存cuid
        Order.getInstance().setUid(uid);

        // An existing, writable external .ftnncuid file is written first; otherwise a file of that
        // name in the app cache is used. The write result is only logged, and the in-memory uid is
        // set whether or not the write succeeds.
        boolean needUpdate = false;
        File file = FileUtil.getExternalFile(".ftnncuid");
        if (file != null && file.exists() && file.canWrite()) {
            needUpdate = FileUtil.writeFile(file, uid);
        } else {
            file = FileUtil.getCacheFile(context, ".ftnncuid");
            if (file != null) {
                needUpdate = FileUtil.writeFile(file, uid);
            }
        }

        Logger.errorIfDebuggable("Write uid success?:  " + needUpdate);
    }

    /**
     * Posts the PayRequest's URL and params, from startVerify and again after a passed captcha.
     * Any HTTP failure, or a reply with no JSON object, reports code 3002.
     */
    private void submitRequest() {
        HttpRequest httpRequest = new HttpRequest();
        Logger.errorIfDebuggable("requestImpl params: {"
                + request.getUrl() + "; " + request.getParams() + "}");
        httpRequest.post(request.getUrl(), request.getParams(), new JsonResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // onFinish tests the same bit before dismissing, so the dialog opened here is the
                // one closed there.
                if (!isCheckFlag(verifyFlags)) {
                    progressDialog = ProgressDialog.show(context, loadingMessage);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.errorIfDebuggable("requestImp, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                if (response != null) {
                    handleResponse(response);
                } else {
                    // A null parsed body fails with 3002 and an empty message, unlike the network
                    // failures below, which carry a localized text.
                    notifyFailure(3002, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Logger.errorIfDebuggable("requestImp, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                notifyFailure(3002,
                        ResourceHelper.getString("m4399_rec_result_no_network"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Logger.errorIfDebuggable("requestImp, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                notifyFailure(3002,
                        ResourceHelper.getString("m4399_rec_result_no_network"));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isCheckFlag(verifyFlags)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * On success, ok is true with code 0, a null message and the parsed data; on failure, data is
     * null.
     */
    public interface VerifyCallback<Type> {
        void onResult(boolean ok, int resultCode, String resultMsg, Type data);
    }

    /**
     * verifyFlags and the dialog are not reset here, so a second call on the same verifier keeps
     * bit 4 from an earlier captcha.
     */
    public void startVerify(String loadingMessage) {
        this.loadingMessage = loadingMessage;
        submitRequest();
    }
}
