/*
 * Holds a payment method's fields. The JSON constructor fills only the server-side ones: version,
 * shutdown, name and allowed money. The display texts are left for other code to set.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * 支付方式的详情：服务器给出的版本范围、关闭说明，本地配置（raw/m4399_rec_paytype）给出的文字。
 */
public class PayTypeDetail {
    public String versionRange;
    /** 服务器关闭此方式时的说明，null 为开放。 */
    public String shutdown;
    public String shortName;
    public String unit;
    public String pageTitle;
    public String instructionLink;
    public String instructionTitle;
    public String telephone;
    /** 允许的金额（sdk_allow_money，如 "10,20,50-100"），空为不限。 */
    public String allowMoney;

    /**
     * Leaves every field null.
     */
    public PayTypeDetail() {
    }

    public PayTypeDetail(JSONObject json) {
        if (json != null) {
            versionRange = json.optString("sdk_version", null);
            // isNull is true both for a missing key and for a JSON null, and either case counts as
            // open.
            shutdown = json.isNull("shutdown") ? null : json.optString("shutdown");
            // A null fallback keeps absent keys null instead of "".
            shortName = json.optString("name", null);
            allowMoney = json.optString("sdk_allow_money", null);
        }
    }
}
