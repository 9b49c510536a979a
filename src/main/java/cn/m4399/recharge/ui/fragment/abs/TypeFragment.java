/*
 * Shows the page of one payment type and starts payment from it. loadData builds the pay type, its
 * view helper, the controller and the payment state from the type id that onAttach read from the
 * arguments. onCreateView then picks the layout by the view helper's viewType, and
 * onActivityCreated binds the view helper and wires the buttons. onNextStep hands the order to the
 * controller with the type id, wrapped as a BankOrder when the bank spinner is shown.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.core.logic.controller.PayControllerFactory;
import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.core.view.factory.PayViewFactory;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.BankOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.util.ResourceHelper;

/**
 * 一种支付方式的页面：金额和说明（网银还有银行的选择），“下一步”（goto_pay）经这种方式的渠道付款。
 * 支付方式 id 在参数 "payId" 里。
 */
public class TypeFragment extends BaseFragment {
    /** 页面样式：普通页和多种充值卡页。 */
    public static final int VIEW_NORMAL = 0;
    /**
     * Any viewType other than VIEW_MULTI_CARD gets the normal layout.
     */
    public static final int VIEW_MULTI_CARD = 1;

    protected int payTypeId;
    protected PayType payType;
    protected PayViewFactory.PayView payView;
    protected int viewType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bundle.getInt gives 0 when "payId" is missing, so the type id is 0 then.
        payTypeId = getArguments().getInt("payId");
    }

    @Override
    protected void loadData() {
        this.order = Order.current().clone();
        this.payType = PayTypeList.getPayType(payTypeId);
        this.payView = PayViewFactory.create(getActivity(), payTypeId);
        // Copied from the view helper so that onCreateView can choose the layout, which means
        // loadData must run before onCreateView.
        this.viewType = payView.viewType;
        this.payController = PayControllerFactory.create();
        this.paymentState = PaymentStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String layout = viewType == VIEW_MULTI_CARD ? "m4399_rec_page_sup_multi_card" : "m4399_rec_page_sup_normal";
        rootView = inflater.inflate(ResourceHelper.getLayoutId(layout), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /** 填页面，接上“下一步”和说明链接。 */
    protected void setupViews() {
        payView.bind(rootView);
        // Only the bank type shows the bank spinner, and onNextStep uses that visibility to decide
        // on a BankOrder.
        if (payTypeId == PayControllerFactory.BANK) {
            findView(ResourceHelper.getId("pay_bank")).setVisibility(View.VISIBLE);
        }
        findView(ResourceHelper.getId("goto_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextStep();
            }
        });
        View instruction = findView(ResourceHelper.getId("instruction"));
        // A layout may have no instruction link, and then no instruction dialog can be opened.
        if (instruction != null) {
            instruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInstructDialog(payView.instructionTitle, payView.instruction);
                }
            });
        }
    }

    public void onNextStep() {
        Spinner bank = (Spinner) findView(ResourceHelper.getId("pay_bank"));
        // Both layouts need a pay_bank view, since it is looked up and cast to Spinner whatever
        // the type; the selected item is taken as the bank name.
        Order payOrder = bank.getVisibility() == View.VISIBLE ? new BankOrder(order, (String) bank.getSelectedItem()) : order;
        payController.pay((FragmentActivity) getActivity(), payTypeId, payOrder);
    }
}
