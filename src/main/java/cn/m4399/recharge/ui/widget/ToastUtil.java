/*
 * Maps a duration in milliseconds to Toast's two lengths: 2000 or less, including zero or negative
 * values, gives LENGTH_SHORT, and 2001 gives LENGTH_LONG.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/** 提示一句话：不超过 2 秒的用短时长，否则用长时长。 */
public class ToastUtil {
    public static void show(Context context, String msg, int durationMs) {
        Toast.makeText(context, msg, durationMs <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
