/*
 * Presents a game upgrade offer built from GameUpgradeInfo. The title and the right button label
 * depend on whether the APK is already on the device, and an extra view shows the sizes and the
 * update date. setUpdateInfo must run before showForced or showOptional, because those use the
 * left button it creates. The forced variant hides the left button and blocks cancelling. For
 * compulsory updates, back presses show a hint, and two presses within 2 s end the process through
 * exitTask.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.util.ResourceHelper;

import java.util.Locale;

public class DialogUpdate extends DialogCommon {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts back presses on compulsory updates; exitTask keeps its own count of runs to compare
     * against it.
     */
    private int backPressCount = 0;

    /**
     * This exits the process when a second back press comes within 2 s of the one before. Each
     * run compares its own count with backPressCount, which is ahead only if a press was added
     * meanwhile.
     */
    private Runnable exitTask = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            count++;
            // With one press, both counts are 1 when the task runs and nothing happens. With two
            // presses 1 s apart, the first run sees count 1 against a backPressCount of 2 and
            // exits.
            if (backPressCount != count) {
                System.exit(0);
            }
        }

    };

    private GameUpgradeInfo updateInfo;

    public DialogUpdate(Context context) {
        super(context);

        setCanceledOnTouchOutside(false);
    }

    private void bindUpdateInfo(View dialogContent, GameUpgradeInfo info) {
        TextView tv_size_original = (TextView) (dialogContent.findViewById(ResourceHelper.getId("dialog_content_size_original")));
        TextView tv_size = (TextView) (dialogContent.findViewById(ResourceHelper.getId("dialog_content_size")));
        TextView tv_update_date = (TextView) (dialogContent.findViewById(ResourceHelper.getId("m4399_ope_dialog_update_time")));

        tv_update_date.setText(String.format(ResourceHelper.getString("m4399_ope_dialog_update_time"),
                info.getDate()));

        float size = 0f;
        float originSize;
        boolean patchPrimary = info.isPatchPrimary();
        String text = "(%.1fM)";
        // Patch updates show the patch size as the main size, with the full game size struck
        // through beside it.
        if (patchPrimary) {
            // Sizes are megabyte strings parsed as floats; non-numeric text throws
            // NumberFormatException.
            size = Float.valueOf(info.getPatchSize());

            originSize = Float.valueOf(info.getGameSize());
            text = String.format(Locale.getDefault(), text, originSize);

            // If it's patch type we should attach a delete line on size
            SpannableString spanableInfo = new SpannableString(text);
            // The span skips the parentheses: "(120.5M)" has length 8, so indices 1 to 7 cover
            // "120.5M".
            spanableInfo.setSpan(new StrikethroughSpan(), 1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_size_original.setText(spanableInfo);

        } else {
            size = Float.valueOf(info.getGameSize());
        }

        text = "%.1fM";
        // A fixed suffix is appended before formatting when the APK is already downloaded, so it
        // becomes part of the format string.
        if (info.haveLocalApk()) {
            text += "(下载完成)";
        }
        text = String.format(Locale.getDefault(), text, size);
        tv_size.setText(text);

    }

    private void setupUpdate(GameUpgradeInfo info) {
        this.updateInfo = info;

        DialogInfo dialogInfo = new DialogInfo();
        String update;
        String title;
        if (info.haveLocalApk()) {
            update = "m4399_ope_install_now";
            title = "m4399_ope_dialog_install_title";
        } else {
            update = "m4399_ope_update_now";
            title = "m4399_ope_dialog_update_title";
        }

        dialogInfo.title = String.format(ResourceHelper.getString(title), info.getVersion());

        dialogInfo.message = info.getUpdateMsg();

        // Button string
        String updateButton = ResourceHelper.getString(update);
        // Two labels make DialogCommon show both buttons: the left one defers the update, and the
        // right one updates or installs.
        dialogInfo.buttons = new String[] {
                ResourceHelper.getString("m4399_ope_action_next_time"), updateButton
        };

        // setupDialog creates contentView, which the update content view is added into next.
        setupDialog(dialogInfo);

        LinearLayout panelBlank =
                (LinearLayout) contentView.findViewById(ResourceHelper.getId("dialog_content"));
        View dialogContent =
                LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId("m4399_ope_dialog_update_content"), null);
        panelBlank.addView(dialogContent);

        bindUpdateInfo(dialogContent, info);
    }

    public void setUpdateInfo(GameUpgradeInfo updateInfo) {
        setupUpdate(updateInfo);
    }

    public void showForced() {
        // Forced update: no left button and no cancelling
        leftButton.setVisibility(View.GONE);
        // With cancelling off, the super.onBackPressed call in onBackPressed does not close the
        // dialog.
        setCancelable(false);
        show();
    }

    public void showOptional() {
        leftButton.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onBackPressed() {
        if (updateInfo != null && updateInfo.isCompel()) {
            Toast.makeText(context, ResourceHelper.getString("m4399_ope_update_force_hint"),
                    Toast.LENGTH_SHORT).show();
            backPressCount++;
            // Each press schedules its own run 2 s later, which exitTask compares against the
            // press count.
            handler.postDelayed(exitTask, 2000);
        }
        // Runs on every press. A cancelable dialog is cancelled here, so only a non-cancelable
        // one, as after showForced, stays up to receive a second press.
        super.onBackPressed();
    }

}
