/*
 * Static ids and sets shared by the recharge pages. excludedPayIds is the same Set object as
 * excludedIds, and exitBlockedPages is the same as allowedCardTypes, so changing a set also
 * changes its alias.
 */
package cn.m4399.recharge.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 充值页面的规则：哪些支付方式被剔除、默认支付方式。
 */
public class PageRules {
    /** 运营商短信支付（移动、联通、电信）：只对本机的运营商列出。 */
    public static final Set<Integer> excludedIds = new HashSet<Integer>(Arrays.asList(31, 32, 33));
    /** 不能作为默认（或上次记录）支付方式的：同样是运营商短信支付。 */
    public static final Set<Integer> excludedPayIds = excludedIds;
    /** 默认支付方式，-1 为没有；RechargeSdk 写入，PayTypeList 读取。 */
    public static int defaultPayId = -1;
    /** 充值主页。 */
    public static final int homePage = 67;
    /** 充值卡，依此顺序挑选适用于金额的那种。 */
    public static final int[] cardTypes = {72, 73, 74, 75, 222};
    /**
     * Lists the same ids as cardTypes but is built separately, so editing one leaves the other
     * unchanged. PayControllerFactory registers the card channel for each id here.
     */
    public static final Set<Integer> allowedCardTypes = new HashSet<Integer>(Arrays.asList(72, 73, 74, 75, 222));
    /** 离开时不提示回到付款页的页面：充值卡已交服务器处理。 */
    public static final Set<Integer> exitBlockedPages = allowedCardTypes;
}
