/*
 * Builds the text shown on a payment-method page from the method's local detail and the current
 * order, then writes that text into whichever of the page's TextViews exist. create picks the view
 * type: card types listed in PageRules.allowedCardTypes get the multi-card type. PayView keeps the
 * resolved strings, and bind puts them into a root view.
 */
package cn.m4399.recharge.core.view.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.model.PayTypeDetail;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResourceHelper;

/**
 * 支付方式页上的说明部分：标题、金额、说明链接、客服电话，取自支付方式的本地配置和当前订单。
 */
public class PayViewFactory {

    public static class PayView {
        public final String title;
        public final String amount;
        public final String instructionTitle;
        public final String instruction;
        public final String telephone;
        /** TypeFragment.VIEW_NORMAL 或 VIEW_MULTI_CARD（充值卡）。 */
        public final int viewType;

        /**
         * title falls back to shortName when pageTitle is null. amount appends the unit to the
         * money, so "30" with unit "元" gives "30元", and with no unit it gives "30".
         */
        PayView(PayTypeDetail detail, String money, int viewType) {
            this.viewType = viewType;
            title = detail.pageTitle != null ? detail.pageTitle : detail.shortName;
            amount = money + (detail.unit != null ? detail.unit : "");
            instructionTitle = detail.instructionTitle;
            instruction = detail.instructionLink;
            telephone = detail.telephone;
        }

        /** 填进页面里有的视图。 */
        public void bind(View root) {
            setText(root, "int_title", title);
            setText(root, "money_area", amount);
            setText(root, "instruction", instructionTitle);
            setText(root, "sdk_telephone", telephone);
        }

        /**
         * Looks up each id by its resource name. A view missing from the layout is skipped. A null
         * text empties the view and hides it with GONE, and any other text shows it.
         */
        private static void setText(View root, String id, String text) {
            TextView view = (TextView) root.findViewById(ResourceHelper.getId(id));
            if (view != null) {
                view.setText(text);
                view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * PayTypeList.getPayType must know payTypeId, because its detail is read without a null check.
     * The money comes from the shared Order.current().
     */
    public static PayView create(Context context, int payTypeId) {
        int viewType = PageRules.allowedCardTypes.contains(payTypeId) ? TypeFragment.VIEW_MULTI_CARD : TypeFragment.VIEW_NORMAL;
        return new PayView(PayTypeList.getPayType(payTypeId).detail, Order.current().getMoney(), viewType);
    }
}
