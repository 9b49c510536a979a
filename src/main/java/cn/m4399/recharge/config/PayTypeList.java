/*
 * Holds pay types in a static map keyed by pay id, built from an online JSON config and then
 * annotated from a bundled XML resource. load runs loadOnlineConfig, which puts a new entry for
 * each JSON key. It then runs loadLocalConfig, which looks up each paytype tag's id and fills
 * localized texts into that entry's detail. load returns true only if both steps did.
 * refreshAvailability later marks each type available for an app version. Constructing an instance
 * after load discards what load added.
 */
package cn.m4399.recharge.config;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayTypeDetail;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;

/**
 * 充值渠道列表
 */
public class PayTypeList {

    // 当前可用的
    private static SparseArray<PayType> payTypes;

    private int getPayTypeResId() {
        return ResourceHelper.getIdentifier("m4399_rec_paytype", "raw");
    }

    /**
     * Needs the map created by the constructor or load; returns null for unknown ids.
     */
    public static PayType getPayType(int payId) {
        return payTypes.get(payId);
    }

    /*-
     * 刷新是否可用
     */
    public static void refreshAvailability(String version) {
        boolean debug = RechargeSettings.getInstance().isDebug();

        for (int i = 0; i < payTypes.size(); i++) {
            PayType payType = payTypes.valueAt(i);

            if (null == payType)
                continue;

            // An in-range version makes the type available. An out-of-range version makes it
            // available only in debug mode, and only when isAllowed accepts the version.
            payType.setAvailable(StringUtils.matchesRange(version, payType.detail.versionRange)
                    ? true
                    : debug
                            ? isAllowed(version, payType.detail.versionRange)
                            : false);
        }

        logAll();
    }

    // 判断是否开放
    private static boolean isAllowed(String versionCode, String range) {
        // Unparsable numbers count as 1, and the version must lie between 1 and the largest number
        // in the range. For example, range "2-4" with version "3" gives max 4 and passes, while
        // version "5" fails.
        int version = StringUtils.toInt(versionCode, 1);

        String[] strVersionList = range.split("[,\\-]");
        int max = 1;
        for (String curStr : strVersionList) {
            int curversion = StringUtils.toInt(curStr, 1);
            max = max <= curversion ? curversion : max;
        }
        // 一定范围
        return version <= max && version >= 1;
    }

    /**
     * A non-numeric id maps to -1, so it returns null unless -1 is a stored key.
     */
    public static PayType findById(String payId) {
        return payTypes.get(StringUtils.toInt(payId, -1), null);
    }

    // 读取是否开放和本地化
    private boolean loadLocalConfig() {
        // Walks the raw XML resource with a pull parser. A parser set-up error, or any exception
        // while reading tags, makes the result false.
        boolean result = true;
        Resources resource = SdkContext.getContext().getResources();
        InputStream input = resource.openRawResource(getPayTypeResId());
        XmlPullParser xmlParser = null;
        boolean parserInited = true;
        try {
            xmlParser = Xml.newPullParser();
            xmlParser.setInput(input, "UTF-8");
        } catch (XmlPullParserException e) {
            parserInited = false;
            result = false;
            Logger.error("Create Xml pull paser error: " + e.getMessage());
        }

        if (parserInited) {
            try {
                String itemId = null;
                PayType payType = null;
                for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser
                        .next()) {
                    // getName gives null for text events, but the name is read only in the
                    // START_TAG case.
                    String name = xmlParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("paytype")) {

                                itemId = xmlParser.getAttributeValue("", "id");

                                // 根据配置文件来默认支付类型
                                if ("-1".equals(itemId)
                                        && PageRules.defaultPayId != -1) {
                                    payType = getPayType(PageRules.defaultPayId);
                                } else {
                                    payType = findById(itemId);
                                }

                                if (payType == null) { // 新建
                                    payType = new PayType(itemId, new PayTypeDetail());
                                }
                            } else if (name.equalsIgnoreCase("shortname")) {
                                // Child tags assume a preceding paytype tag; without one payType is
                                // null, the exception aborts parsing and the result is false.
                                payType.detail.shortName = ResourceHelper
                                        .getString(xmlParser.nextText());
                            } else if (name.equalsIgnoreCase("unit")) {
                                // As with the other child tags, the tag text is a resource name
                                // resolved through ResourceHelper.getString.
                                payType.detail.unit = ResourceHelper.getString(xmlParser.nextText());
                            } else if (name.equalsIgnoreCase("page")) {
                                String pageTitle = xmlParser.getAttributeValue("", "title");
                                payType.detail.pageTitle = ResourceHelper.getString(pageTitle);
                            } else if (name.equalsIgnoreCase("instructiron")) {
                                String title, url;
                                url = xmlParser.getAttributeValue("", "insLink");
                                title = xmlParser.getAttributeValue("", "insTitle");
                                payType.detail.instructionLink = ResourceHelper.getString(url);
                                payType.detail.instructionTitle = ResourceHelper
                                        .getString(title);
                            } else if (name.equalsIgnoreCase("telephone")) {
                                payType.detail.telephone = ResourceHelper
                                        .getString(xmlParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                }
            } catch (Exception e) {
                result = false;
                Logger.error("Load recharging local config error: " + e.getMessage());
            }
        }
        // Closed whether or not parsing succeeded; a close error is logged but does not change the
        // result.
        try {
            input.close();
        } catch (IOException e) {
            Logger.error("Close recharging local config error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Null entries, excluded ids (unless equal to the carrier type), and ids 82 and 0 are skipped.
     * Every other key replaces any entry under its id with a new PayType, and a key that does not
     * parse is stored under -1 unless -1 is excluded.
     */
    private boolean loadOnlineConfig(JSONObject dictionary) {
        boolean ok = true;
        try {
            for (Iterator<String> iterConfig = dictionary.keys(); iterConfig.hasNext();) {
                String jsonName = iterConfig.next();

                if (dictionary.isNull(jsonName)) {
                    continue;
                }

                int payId = StringUtils.toInt(jsonName, -1);
                if (PageRules.excludedIds.contains(payId)
                        && payId != DeviceUtils.getCarrierType(SdkContext.getContext())) { // 剔除
                    continue;
                }

                if (payId == 82 || payId == 0) {
                    continue;
                }

                JSONObject jsonDetail = dictionary.optJSONObject(jsonName);
                // jsonDetail is null when the value is not a JSON object, and it is passed to
                // PayTypeDetail as is.
                PayTypeDetail detailNew = new PayTypeDetail(jsonDetail);
                PayType payNew = new PayType(jsonName, detailNew);
                payTypes.put(payId, payNew);
            }
        } catch (Exception e) {
            Logger.error("Load recharging online sdk error: " + e.getMessage());
            ok = false;
        }
        return ok;
    }

    private static void logAll() {
        for (int i = 0; i < payTypes.size(); i++) {
            Logger.errorIfDebuggable(payTypes.valueAt(i));
        }
    }

    /*-
     * 加载
     */
    public boolean load(JSONObject config) {
        // The online config runs first so the local XML can attach texts to the entries it
        // created. Both steps run even if the first one fails.
        if (null == payTypes) {
            payTypes = new SparseArray<PayType>();
        }

        boolean onlineConfig = loadOnlineConfig(config);
        boolean localConfig = loadLocalConfig();

        return onlineConfig && localConfig;
    }

    /**
     * Clears the shared map, dropping types loaded through any earlier instance.
     */
    public PayTypeList() {
        payTypes = new SparseArray<PayType>();
    }
}
