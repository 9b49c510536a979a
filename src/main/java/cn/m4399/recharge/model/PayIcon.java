/*
 * Models one home-page icon that can stand for several payment methods. Each method id maps to its
 * allowed amounts and a description. The constructor adds the first method from its JSON, and
 * update adds or replaces further ones.
 */
package cn.m4399.recharge.model;

import android.util.SparseArray;

import org.json.JSONObject;

/**
 * 充值主页上的一个图标（按 sdk_rank 排列）；同一 rank 的几种支付方式合在一个图标里。
 */
public class PayIcon {
    public String versionRange;
    public boolean enabled = true;
    /** 图标上的名字：建图标的支付方式的名字。 */
    private final String name;
    /** 图标包含的支付方式：id → {允许的金额 sdk_allow_money, 说明}。 */
    private final SparseArray<String[]> payTypes = new SparseArray<String[]>();

    public PayIcon(int payType, JSONObject iconJson) {
        JSONObject json = iconJson == null ? new JSONObject() : iconJson;
        // A missing "sdk_version" leaves versionRange null instead of an empty string.
        versionRange = json.optString("sdk_version", null);
        name = json.optString("name");
        // The first method's description is the icon's own "name". A null JSON gives empty strings
        // here.
        payTypes.put(payType, new String[] {json.optString("sdk_allow_money"), json.optString("name")});
    }

    /** 图标点开的支付方式：它的第一种。 */
    public int getPayType() {
        // SparseArray keeps its keys in ascending order, so this returns the smallest method id
        // held, whatever order the ids were added in.
        return payTypes.keyAt(0);
    }

    public String getName() {
        return name;
    }

    public void setAvailable(boolean available) {
        enabled = available;
    }

    /**
     * Putting an id that is already present overwrites its entry.
     */
    public void update(int payType, String allowMoney, String description) {
        payTypes.put(payType, new String[] {allowMoney, description});
    }
}
