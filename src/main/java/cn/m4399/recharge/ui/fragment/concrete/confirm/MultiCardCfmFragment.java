/*
 * Confirmation page for a recharge card. It titles the page with the short name of the pay type
 * whose id is the page id and shows the amount from the "money" argument. On confirm it reads the
 * card serial and password and submits them, with the current order, to the controller under that
 * card type.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.core.logic.controller.PayControllerFactory;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.util.ResourceHelper;

/**
 * 充值卡确认页：所选的卡、金额（参数 "money"），输入卡号和密码，“确认支付”经充值卡渠道提交。
 */
public class MultiCardCfmFragment extends BaseFragment {
    private int cardType;

    @Override
    protected void loadData() {
        // The page id doubles as the pay type id, used both for the title and for the payment.
        cardType = getPageId();
        order = Order.current();
        payController = PayControllerFactory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_confirm_multi_card"), container, false);
        ((TextView) findView(ResourceHelper.getId("int_title"))).setText(PayTypeList.getPayType(cardType).detail.shortName);
        ((TextView) findView(ResourceHelper.getId("money_area"))).setText(getArguments().getString("money"));
        findView(ResourceHelper.getId("goto_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and trimmed, so spaces around the input are dropped; empty
                // fields are still submitted.
                String serial = ((EditText) findView(ResourceHelper.getId("serial"))).getText().toString().trim();
                String password = ((EditText) findView(ResourceHelper.getId("passwd"))).getText().toString().trim();
                payController.pay((FragmentActivity) getActivity(), cardType, new CardOrder(order, serial, password));
            }
        });
        return rootView;
    }
}
