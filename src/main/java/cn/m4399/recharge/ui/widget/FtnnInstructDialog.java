/*
 * Shows a pay type's instructions: the caller sets the title and body text, and the close button
 * dismisses the dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.View;

/** 支付方式的说明：标题和内容，“关闭”。 */
public class FtnnInstructDialog extends FtnnDialog {

    public FtnnInstructDialog(Context context) {
        super(context, "m4399_rec_dialog_instruction");
        find("ins_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Overloads Dialog.setTitle with a String version that writes into the layout's int_title
     * view, since the window has no title bar.
     */
    public void setTitle(String title) {
        setText("int_title", title);
    }

    public void setContent(String content) {
        setText("instruction", content);
    }
}
