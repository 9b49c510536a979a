/*
 * Builds the page for a payment-method id. Ids that appear in PageRules.allowedCardTypes get a
 * MultiCardFragment. Other known ids get a TypeFragment, and the id travels in the arguments.
 */
package cn.m4399.recharge.page.fragment.factory;

import android.os.Bundle;

import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 页面 id（即支付方式 id）到其页面：充值卡为多卡页，其余为普通页；不认识的 id 为 null。
 */
public class FragmentFactory {

    public static TypeFragment create(int pageId) {
        // Unknown ids return null, so callers must check for it.
        if (PayTypeList.getPayType(pageId) == null) {
            return null;
        }
        TypeFragment f = PageRules.allowedCardTypes.contains(pageId) ? new MultiCardFragment() : new TypeFragment();
        Bundle args = new Bundle();
        // The page reads its method id back from the "payId" argument.
        args.putInt("payId", pageId);
        f.setArguments(args);
        return f;
    }
}
