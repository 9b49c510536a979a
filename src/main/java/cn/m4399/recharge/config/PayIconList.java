/*
 * Builds pay icons from an online JSON config and derives a compact list of the visible ones.
 * loadIcons fills the static icons map keyed by sdk_rank and merges pay types that share a rank.
 * updateIcons later sets each icon's availability for an app version. Both end in rebuildVisible,
 * which copies enabled icons into visibleIcons. All state is static, so every instance and the
 * static methods share it.
 */
package cn.m4399.recharge.config;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONObject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;

public class PayIconList {
    private static SparseArray<PayIcon> icons = null;
    private static SparseArray<PayIcon> visibleIcons;

    /**
     * Creating an instance clears the shared map and discards icons loaded earlier.
     */
    public PayIconList() {
        icons = new SparseArray<PayIcon>();
    }

    /**
     * Returns null while no map exists. Otherwise a version outside an icon's range disables the
     * icon, except in debug mode, where matchesVersionRange decides.
     */
    public static SparseArray<PayIcon> updateIcons(String version) {
        if (null == icons)
            return null;

        boolean debug = RechargeSettings.getInstance().isDebug();
        for (int i = 0; i < icons.size(); i++) {
            PayIcon icon = icons.valueAt(i);

            if (null == icon)
                continue;

            boolean enabled;
            if (StringUtils.matchesRange(version, icon.versionRange)) { // 版本号是否在一定范围内
                enabled = true;
            } else {
                if (debug) { // 调试状态
                    enabled = matchesVersionRange(version, icon.versionRange);
                } else {
                    enabled = false;
                }
            }
            icon.setAvailable(enabled);
        }

        // 重新生成可见渠道
        rebuildVisible();

        return visibleIcons;
    }

    /**
     * Renumbers the icons whose enabled field is true as keys 0, 1, 2 and so on, in ascending
     * sdk_rank order. For example, enabled ranks 3 and 7 become keys 0 and 1, so visible positions
     * are not ranks.
     */
    private static void rebuildVisible() {
        SparseArray<PayIcon> visible = new SparseArray<PayIcon>();
        for (int i = 0, j = 0; j < icons.size(); j++) {
            PayIcon icon = icons.valueAt(j);
            if (null != icon && icon.enabled) {
                visible.put(i, icon);
                i++;
            }
        }
        visibleIcons = visible;
    }

    // 适配支付方式之版本模式
    private static boolean matchesVersionRange(String version, String versionRange) {
        // Accepts any version at or below the largest number in the range. For example, range
        // "3-5,8" gives max 8, so version "6" matches. A null range matches nothing, and version
        // must parse as an int.
        boolean matches = false;
        if (null != versionRange) {
            String[] rawVersions = versionRange.split("[,\\-]");

            int max = -1; // 最大项
            for (int i = rawVersions.length; i > 0; i--) {
                int v = StringUtils.toInt(rawVersions[i - 1], 0);
                max = max <= v ? v : max;
            }

            // 判断版本
            matches = Integer.parseInt(version) <= max;
        }
        return matches;
    }

    /*-
     * 加载icons
     */
    public boolean loadIcons(JSONObject config) {
        if (null == icons)
            icons = new SparseArray<PayIcon>();

        boolean ok = false;
        try {
            for (Iterator<String> iter = config.keys(); iter.hasNext();) {
                String idx = iter.next();
                // A non-numeric key throws. The catch then returns false, but icons added before
                // it stay, and the visible list is still rebuilt.
                int payType = Integer.parseInt(idx);
                JSONObject iconJson = config.optJSONObject(idx);
                int sdkRank = 0;
                if (iconJson != null) {
                    sdkRank = iconJson.optInt("sdk_rank");
                } else {
                    iconJson = new JSONObject();
                }
                // An excluded id is kept only when it equals the device's carrier type.
                if (PageRules.excludedIds.contains(payType)
                        && payType != DeviceUtils.getCarrierType(SdkContext.getContext())) { // 剔除
                    continue;
                }
                if (payType == 82 || payType == 0) {
                    continue;
                }

                // Entries sharing an sdk_rank are merged into the first icon for that rank. An
                // entry without an object has rank 0 and empty fields.
                if (null != icons.get(sdkRank, null)) {
                    // Without a shutdown text, the description is the localized title formatted
                    // with the entry's name.
                    String description = iconJson.isNull("shutdown")
                            ? String.format(ResourceHelper.getString("m4399_rec_mt_title"),
                                    iconJson.optString("name"))
                            : iconJson.optString("shutdown");

                    icons.get(sdkRank).update(payType, iconJson.optString("sdk_allow_money"), description);
                } else {
                    icons.put(sdkRank, new PayIcon(payType, iconJson));
                }
            }
            ok = true;
        } catch (Exception e) {
            Logger.error("PayIcoVector", "Stuff PayIcoVector error: " + e.getMessage());
            ok = false;
        }
        // 重新生成可见渠道
        rebuildVisible();
        return ok;
    }
}
