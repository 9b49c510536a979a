package cn.m4399.recharge.thirdparty.http;

/**
 * One request: GET for binary data, POST of form parameters for JSON. Without a client set, a shared
 * one is used.
 */
public class HttpRequest {
    /**
     * Requests without setClient share this client and its cookies.
     */
    private static final AsyncClient sharedClient = new AsyncClient(null);
    private AsyncClient client = sharedClient;

    public void setClient(AsyncClient client) {
        this.client = client;
    }

    public void get(String url, BinaryResponseHandler handler) {
        // Null params make the client send a GET.
        client.send(url, null, handler);
    }

    public void post(String url, RequestParams params, JsonResponseHandler handler) {
        client.send(url, params, handler);
    }
}
