/*
 * Screen that lists orders still waiting to be exchanged. onCreate inflates the layout and hides
 * both the list container and the tip image. getData then asks PayOrderIDHandler for waiting
 * orders, makes one of the two views visible, and wraps each order in a map under "orderdata" for
 * PayOrderIDExchangeAdapter. The close button only finishes the Activity.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.OrderIDData;
import rentebex.handler.PayOrderIDHandler;
import rentebex.utils.Utils;

public class PayOrderIDExchangeActivity extends KengBaseActivity {

    private ListView listview;
    private PayOrderIDExchangeAdapter adapter;

    private Button closeBtu;

    private LinearLayout llayout;
    private ImageView imageTips;

    /**
     * 获取订单号数据源，如果没有数据，则不显示订单号列表
     */
    private ArrayList<Map<String, Object>> getData() {

        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        ArrayList<OrderIDData> oidataList = PayOrderIDHandler.getWaitingOrderIDDatas();
        // Null or empty: the list is hidden, the tip image is shown, and an empty list is still
        // returned so that the adapter has a data source.
        if (oidataList == null || oidataList.size() == 0) {
            llayout.setVisibility(View.GONE);
            imageTips.setVisibility(View.VISIBLE);

        } else {
            llayout.setVisibility(View.VISIBLE);
            imageTips.setVisibility(View.GONE);

            for (int i = 0; i < oidataList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // "orderdata" is the key PayOrderIDExchangeAdapter reads in getView.
                map.put("orderdata", oidataList.get(i));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 显示订单号兑换页面
     */
    public static void show() {

        // Utils.getContext must return an Activity, because the intent is started through that
        // cast.
        Intent intent = new Intent(Utils.getContext(), PayOrderIDExchangeActivity.class);
        ((Activity) Utils.getContext()).startActivity(intent);
    }

    public PayOrderIDExchangeAdapter createAdapter(ArrayList<Map<String, Object>> list) {

        // The maps from getData hold only "orderdata", so these from keys match nothing; the row
        // texts are set in the adapter's getView instead.
        return new PayOrderIDExchangeAdapter(PayOrderIDExchangeActivity.this, list, R.layout.rentebex_payorderexchange_listview_item,
                new String[]{"goodsmsg", "msgmsg", "mountmsg", "timemsg", "orderidmsg", "btu"}, new int[]{R.id.payorder_listview_goodsmsg,
                R.id.payorder_listview_msgmsg, R.id.payorder_listview_mountmsg, R.id.payorder_listview_timetmsg,
                R.id.payorder_listview_orderidmsg, R.id.payorder_listview_button});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rentebex_payorderexchange_view);

        // llayout and imageTips must be found before getData runs, since getData toggles their
        // visibility.
        llayout = (LinearLayout) findViewById(R.id.payorder_listviewlayout);
        // Both views start hidden, and getData decides which one becomes visible.
        llayout.setVisibility(View.GONE);

        imageTips = (ImageView) findViewById(R.id.payorder_viewtips);
        imageTips.setVisibility(View.GONE);

        listview = (ListView) findViewById(R.id.payorder_listview);
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Called after the view lookups above; the data is read once here and is not refreshed
        // while the screen is open.
        adapter = createAdapter(getData());
        listview.setAdapter(adapter);

        closeBtu = (Button) findViewById(R.id.payorder_view_closebtu);

        closeBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
