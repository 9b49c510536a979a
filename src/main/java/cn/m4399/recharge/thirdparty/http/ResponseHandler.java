package cn.m4399.recharge.thirdparty.http;

import org.apache.http.Header;

/**
 * Receives one response: onStart before sending, then onResponse and onFinish, on the main thread.
 */
abstract class ResponseHandler {

    /**
     * onStart and onFinish do nothing unless a subclass overrides them.
     */
    public void onStart() {
    }

    public void onFinish() {
    }

    /** status 0 and an error when nothing was answered. */
    abstract void onResponse(int status, Header[] headers, String contentType, byte[] body, Throwable error);
}
