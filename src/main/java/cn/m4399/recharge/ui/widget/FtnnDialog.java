/*
 * Base for the recharge dialogs: it builds a dialog with no title bar from a named layout and
 * finds views by their resource names.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.util.ResourceHelper;

/** 充值界面的对话框：无标题栏，内容为给定的布局。 */
class FtnnDialog extends Dialog {

    FtnnDialog(Context context, String layout) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayoutId(layout));
    }

    View find(String id) {
        return findViewById(ResourceHelper.getId(id));
    }

    void setText(String id, String text) {
        ((TextView) find(id)).setText(text);
    }
}
