package cn.m4399.recharge.thirdparty.http;

/**
 * The name the operate code uses for JsonResponseHandler.
 */
public class JsonHttpResponseHandler extends JsonResponseHandler {
}
