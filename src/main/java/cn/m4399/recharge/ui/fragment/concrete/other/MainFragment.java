/*
 * Builds the recharge home page. loadData refreshes which pay types are available for the SDK
 * version string from resources and gets the matching icons. onCreateView then shows the current
 * order amount and adds one button per icon; each button asks the listener to switch to that
 * icon's pay type.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.config.PayIconList;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.util.ResourceHelper;

/**
 * 充值主页：订单金额，和此版本可用的支付方式（一个图标一个按钮），点哪个就换到它的页面。
 */
public class MainFragment extends BaseFragment {
    private SparseArray<PayIcon> icons;

    @Override
    protected void loadData() {
        String version = ResourceHelper.getString("m4399_rec_sdk_version");
        // Availability is refreshed before the icons are fetched, and both calls use the same
        // version.
        PayTypeList.refreshAvailability(version);
        icons = PayIconList.updateIcons(version);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_main"), container, false);
        ((TextView) findView(ResourceHelper.getId("money_area"))).setText(Order.current().getMoney());
        LinearLayout list = (LinearLayout) findView(ResourceHelper.getId("payment_gridview"));
        // The null check turns a missing icon list into an empty list. SparseArray.valueAt walks
        // keys in ascending order, which sets the order of the buttons.
        for (int i = 0; icons != null && i < icons.size(); i++) {
            final PayIcon icon = icons.valueAt(i);
            Button item = (Button) inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_item_payment"), list, false);
            item.setText(icon.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.switchPage(icon.getPayType());
                }
            });
            list.addView(item);
        }
        return rootView;
    }
}
