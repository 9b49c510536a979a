/*
 * The request that creates an order on the recharge service. Its parse method returns the "extra"
 * object of the response.
 */
package cn.m4399.recharge.pay.request;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * 下单：把订单和支付渠道提交给充值服务；结果为应答的 extra（订单号 order，及渠道要的 params / url / pay_url）。
 */
public class OrderRequest extends PayRequest<JSONObject> {
    private static final String URL = "https://m.pay-service.example/pay/sdk_pay_order.php";

    public OrderRequest(RequestParams params) {
        super(URL, params);
    }

    @Override
    public JSONObject parse(JSONObject response) {
        // Records success with code 0 for any response given. The result is null when "extra" is
        // missing or is not an object.
        setResult(true, 0);
        return response.optJSONObject("extra");
    }
}
