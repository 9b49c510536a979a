package cn.m4399.recharge.thirdparty.http;

/**
 * The name the operate code uses for HttpRequest; a(url, params, handler) is its post.
 */
public class a extends HttpRequest {

    public void a(String url, RequestParams params, JsonHttpResponseHandler handler) {
        post(url, params, handler);
    }
}
