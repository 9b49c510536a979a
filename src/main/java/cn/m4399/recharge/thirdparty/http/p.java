package cn.m4399.recharge.thirdparty.http;

/**
 * The name the pay channels use for RequestParams.
 */
public class p extends RequestParams {
}
