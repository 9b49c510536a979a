/*
 * The base for service requests: a fixed URL and parameters, plus a success flag and code that
 * subclasses set while parsing.
 */
package cn.m4399.recharge.pay.request;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * 提交给充值服务的请求：地址、参数，和把应答解析成结果的方法。
 */
public abstract class PayRequest<T> {
    private final String url;
    private final RequestParams params;
    /**
     * Both are written only through setResult. Until then they are false and 0.
     */
    private boolean success;
    private int resultCode;

    protected PayRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Subclasses call this from parse to record the outcome.
     */
    public void setResult(boolean success, int resultCode) {
        this.success = success;
        this.resultCode = resultCode;
    }

    public abstract T parse(JSONObject response);
}
