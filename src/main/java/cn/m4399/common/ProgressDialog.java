/*
 * Wraps the framework progress dialog. show opens it at once with no title, an indeterminate
 * spinner and cancelling turned off, so only dismiss closes it. dismiss does nothing once the
 * dialog is no longer showing.
 */
package cn.m4399.common;

import android.content.Context;

/**
 * A progress dialog that cannot be cancelled, shown with its message.
 */
public class ProgressDialog {
    private final android.app.ProgressDialog dialog;

    private ProgressDialog(android.app.ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static ProgressDialog show(Context context, String message) {
        return new ProgressDialog(android.app.ProgressDialog.show(context, null, message, true, false));
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
