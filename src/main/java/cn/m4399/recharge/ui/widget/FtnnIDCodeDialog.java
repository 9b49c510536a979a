/*
 * Captcha dialog. The caller supplies the image and the refresh and submit listeners, and reads
 * the typed code. setStatus switches the message between a prompt and an error, and the error also
 * clears the input. Back and outside taps do not close it; the user leaves through the cancel
 * button.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.recharge.util.ResourceHelper;

/**
 * 验证码对话框：验证码图片（可刷新）、输入框、提交。
 */
public class FtnnIDCodeDialog extends FtnnDialog {
    /** 验证码错误：清空输入，提示重新输入。 */
    public static final int STATUS_WRONG = 0;
    /** 验证码图片已取到。 */
    public static final int STATUS_LOADED = 4;

    public FtnnIDCodeDialog(Context context) {
        super(context, "m4399_rec_dialog_id_verifiy");
        // Not cancelable, so back and outside taps leave it open; id_cancel is the built-in way
        // out.
        setCancelable(false);
        find("id_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCaptcha(Bitmap captcha) {
        ((ImageView) find("id_code")).setImageBitmap(captcha);
    }

    public void setStatus(int status) {
        // Status values other than STATUS_WRONG and STATUS_LOADED leave the dialog unchanged.
        if (status == STATUS_WRONG) {
            clearInput();
            setText("id_message", ResourceHelper.getString("m4399_rec_id_wrong"));
        } else if (status == STATUS_LOADED) {
            setText("id_message", ResourceHelper.getString("m4399_rec_id_message"));
        }
    }

    public void setOnRefreshListener(View.OnClickListener listener) {
        find("id_refresh").setOnClickListener(listener);
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        find("id_ok").setOnClickListener(listener);
    }

    public String getCaptcha() {
        return ((EditText) find("id_edittext")).getText().toString().trim();
    }

    public void clearInput() {
        ((EditText) find("id_edittext")).setText("");
    }
}
