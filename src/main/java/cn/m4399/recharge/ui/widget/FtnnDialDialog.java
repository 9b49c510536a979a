/*
 * Confirm dialog shown before calling customer service. The caller sets the question text and what
 * the "not now" and "call now" buttons do; neither button reacts until its listener is set.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.View;

/** 拨打客服电话前的确认。 */
public class FtnnDialDialog extends FtnnDialog {

    public FtnnDialDialog(Context context) {
        super(context, "m4399_rec_dialog_ask_phone");
    }

    public void setMessage(String message) {
        setText("ask_title", message);
    }

    public void setCancelListener(View.OnClickListener listener) {
        find("not_now").setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        find("call_now").setOnClickListener(listener);
    }
}
