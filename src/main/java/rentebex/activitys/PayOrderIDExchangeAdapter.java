/*
 * Renders each waiting order as a row with an exchange button. getView copies the order's fields
 * into the row TextViews and styles the button from the order state through updateBtnState. A
 * click looks the order up again by id and calls PayOrderIDHandler.verifyOrderID. The listener
 * turns the returned state into handler updates, toasts and a button refresh posted to the UI
 * thread. The exchangeBtn field is shared state: it is the button updateBtnState changes, so it
 * must point at the right button before each call.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.OrderStateConfig;
import rentebex.core.KengSDKEvents;
import rentebex.data.OrderIDData;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PayApiListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayOrderIDExchangeAdapter extends SimpleAdapter {

    /**
     * Each map holds an OrderIDData under "orderdata", as built by
     * PayOrderIDExchangeActivity.getData.
     */
    private List<Map<String, Object>> list;
    /**
     * Must be an Activity, because the verify callback posts its button updates through
     * runOnUiThread.
     */
    private Context context;

    /**
     * The button that updateBtnState changes: the row's while it is built, then the clicked one.
     */
    private Button exchangeBtn;

    public PayOrderIDExchangeAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        list = data;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        final String productName = ((OrderIDData) list.get(position).get("orderdata")).productName;
        final String msg = ((OrderIDData) list.get(position).get("orderdata")).desc;
        // Float.toString formats the amount, for example 6f becomes "6.0".
        final String amount = Float.toString(((OrderIDData) list.get(position).get("orderdata")).amount);
        final String timestamp = ((OrderIDData) list.get(position).get("orderdata")).time;
        final String orderidmsg = ((OrderIDData) list.get(position).get("orderdata")).orderId;

        TextView goodsmsgView = (TextView) (view.findViewById(R.id.payorder_listview_goodsmsg));
        TextView msgView = (TextView) (view.findViewById(R.id.payorder_listview_msgmsg));
        TextView amountView = (TextView) (view.findViewById(R.id.payorder_listview_mountmsg));
        TextView timestampView = (TextView) (view.findViewById(R.id.payorder_listview_timetmsg));
        TextView orderidView = (TextView) (view.findViewById(R.id.payorder_listview_orderidmsg));

        goodsmsgView.setText(productName);
        msgView.setText(msg);
        amountView.setText(amount);
        timestampView.setText(timestamp);
        orderidView.setText(orderidmsg);

        // updateBtnState handles 0, 1 and OrderStateConfig.ERROR; any other value leaves the
        // button as it already was.
        int state = ((OrderIDData) list.get(position).get("orderdata")).state;

        exchangeBtn = (Button) (view.findViewById(R.id.payorder_listview_button));
        exchangeBtn.setTag(position);
        // updateBtnState works on the exchangeBtn field, so the field is set to this row's button
        // first.
        updateBtnState(state);

        exchangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Button button = (Button) v;
                // Fetched again by order id when the button is clicked; null means the handler has
                // no such order, and the click ends with a toast.
                final OrderIDData data = PayOrderIDHandler.getOrderIDDataAt(orderidmsg);

                if (data == null) {
                    Utils.showLongToast("订单数据异常！");
                    return;
                } else {

                    ZLog.warring("订单正在处理中。。。");
                    PayApiListener listener = new PayApiListener() {

                        @Override
                        public void onError(int errCode, String errInfo) {
                            Utils.showLongToast("网络异常，无法兑换订单");
                            ZLog.error("订单兑换失败，错误代码：" + errCode + "，错误原因：" + errInfo);
                        }

                        @Override
                        public void onCallBack(int orderIDState, String returnOrderID) {

                            // DELIVER: notify the pay listener with the order's payid, mark the
                            // order delivered in the handler, then refresh the clicked button.
                            if (orderIDState == OrderStateConfig.DELIVER) {

                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        KengSDKEvents._getPayListener().onPostPay(true, data.payid);
                                        PayOrderIDHandler.deliveryOrderID(data.orderId);
                                        // The field may now point at whatever row getView built
                                        // last, so it is pointed back at the clicked button before
                                        // updating.
                                        exchangeBtn = button;
                                        // data.state is read after deliveryOrderID has run, so the
                                        // button reflects the state at that moment.
                                        updateBtnState(data.state);
                                    }
                                });

                                Utils.showLongToast("订单已发货成功，请进入游戏查看道具发放情况！");
                            } else {

                                // NOT_EXIST marks the order as errored and DELIVERED marks it
                                // delivered; SIGN_ERROR only shows a toast. Any other state shows
                                // no toast, but the button is still refreshed below.
                                if (orderIDState == OrderStateConfig.NOT_EXIST) {
                                    PayOrderIDHandler.errorOrderID(data.orderId);
                                    Utils.showLongToast("订单无效！");
                                } else if (orderIDState == OrderStateConfig.DELIVERED) {

                                    PayOrderIDHandler.deliveryOrderID(data.orderId);
                                    Utils.showLongToast("订单已经完成兑换，无法二次发货！");
                                } else if (orderIDState == OrderStateConfig.SIGN_ERROR) {
                                    Utils.showLongToast("订单签名异常！");
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        exchangeBtn = button;
                                        updateBtnState(data.state);
                                    }
                                });
                            }
                        }
                    };

                    PayOrderIDHandler.verifyOrderID(data.orderId, listener);
                }
            }
        });
        return view;
    }

    /**
     * 更新按钮状态
     */
    public void updateBtnState(int state) {
        // Example: state 1 gives the label for exchanged, a blue background and a disabled button;
        // only state 0 leaves the button enabled.
        switch (state) {
            case 0: {
                exchangeBtn.setText("兑换");
                exchangeBtn.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_green);
                exchangeBtn.setEnabled(true);
                break;
            }
            case 1: {
                exchangeBtn.setText("已兑换");
                exchangeBtn.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_bule);
                exchangeBtn.setEnabled(false);
                break;
            }
            case OrderStateConfig.ERROR: {
                exchangeBtn.setText("订单无效");
                exchangeBtn.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_red);
                exchangeBtn.setEnabled(false);
                break;
            }
        }
    }
}
