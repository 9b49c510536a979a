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
}
