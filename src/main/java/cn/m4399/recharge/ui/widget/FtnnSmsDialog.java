/*
 * Non-cancelable alert shown when the user leaves the recharge screen after payment has begun. The
 * caller decides what Exit and Continue do, and because back cannot close it, those two buttons
 * are the user's only way out once set.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * 离开充值界面前的提示：付款已开始，“退出”或“继续”回到付款页。
 */
public class FtnnSmsDialog extends FtnnDialog {

    public FtnnSmsDialog(Context context) {
        super(context, "m4399_rec_dialog_inquiry_alert");
        setCancelable(false);
    }

    public void setExitListener(View.OnClickListener listener) {
        find("m4399_id_inquiry_btn_cancel").setOnClickListener(listener);
    }

    public void setContinueListener(View.OnClickListener listener) {
        find("m4399_id_inquiry_btn_continue").setOnClickListener(listener);
    }
}
