/*
 * Shows download progress for a game upgrade in a one-button dialog, with a progress bar, a
 * downloaded/total size line and a speed line. addDownloadItem builds the dialog and inserts the
 * progress view; startLoading then resets the byte counters and starts a one-second timer, while
 * the downloader pushes running totals through setDownloadedBytes. Each timer tick posts a message
 * to the handler, which refreshes the views and moves the speed baseline to the current count.
 * dismissLoading stops the timer and closes the dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class DialogLoading extends DialogCommon {

    private ProgressBar progressBar;
    private String totalSizeText;
    private long totalBytes;
    /**
     * Byte count at the previous refresh; its gap to downloadedBytes is the number of bytes moved
     * during the last second.
     */
    private AtomicLong baseBytes;
    private AtomicLong downloadedBytes;

    private View loadingView;
    private Timer timer;
    /**
     * Created on the constructing thread and bound to that thread's looper, so messages sent from
     * the timer thread are handled there and view updates stay off the timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Show value every 1 seconds
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshViews();
                // The baseline moves only after the views are refreshed, so the next tick's speed
                // counts just the bytes received since this one.
                baseBytes.set(downloadedBytes.get());
            }
            return false;
        }
    });
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    private DialogCommon.DialogInfo buildInfo(GameUpgradeInfo info) {
        // Update total bytes and size of the game from info
        if (info.isPatchPrimary()) {
            totalSizeText = info.getPatchSize();
            // Patch size is text in megabytes: "2.5" becomes 2.5 × 1024 × 1024 = 2,621,440 bytes.
            // Non-numeric text throws NumberFormatException.
            totalBytes = (long) (Double.valueOf(totalSizeText) * 1024 * 1024);
        } else {
            totalBytes = info.getGameSizeByte();
            totalSizeText = info.getGameSize();
        }

        String title = ResourceHelper.getString("m4399_ope_dialog_update_title");
        String message = ResourceHelper.getString("m4399_ope_dialog_downloding_msg");
        String button = ResourceHelper.getString("m4399_ope_cancel");

        DialogInfo data = new DialogInfo();
        data.buttons = new String[] {
                button
        };
        data.message = message;
        // The title resource is a format string that takes the version.
        data.title = String.format(title, info.getVersion());

        return data;
    }

    public DialogLoading(Context context) {
        super(context);

        setCanceledOnTouchOutside(false);
    }

    public void setDownloadedBytes(long bytes) {
        // Requires startLoading first, since it creates both counters. A zero baseline takes the
        // first reported value, so bytes already present when reporting starts (say 3,000,000) are
        // not counted as speed on the first tick.
        if (baseBytes.get() == 0) {
            baseBytes.set(bytes);
        }
        downloadedBytes.set(bytes);
    }

    private void updateProgress() {
        // Bind progress bar
        progressBar = (ProgressBar) loadingView.findViewById(ResourceHelper.getId("dialog_progress_bar"));
        // Integer percent: 5,242,880 of 10,485,760 bytes gives 50. Multiplying before dividing
        // keeps the precision, and a totalBytes of zero would throw ArithmeticException.
        progressBar.setProgress((int) (downloadedBytes.longValue() * 100 / totalBytes));
    }

    private void updateSizeText() {
        // Bytes info
        TextView tv_download_size =
                (TextView) loadingView.findViewById(ResourceHelper.getId("tv_download_size"));
        // 1048576 is 1024 × 1024, so 3,670,016 bytes shows as "3.50M", followed by the total text,
        // as in "3.50M/12.4M".
        double downloadSize = downloadedBytes.doubleValue() / 1048576;
        tv_download_size
                .setText(String.format(Locale.US, "%.2fM/%sM", downloadSize, totalSizeText));
    }

    private void updateSpeed() {
        TextView tv_download_status =
                (TextView) loadingView.findViewById(ResourceHelper.getId("tv_download_status"));
        // To KB/s
        double speed = (downloadedBytes.doubleValue() - baseBytes.doubleValue()) / 1024;

        tv_download_status.setText(String
                .format(Locale.getDefault(), "%.0f KB/s", speed));
    }

    private void refreshViews() {
        updateProgress();
        updateSizeText();
        updateSpeed();
    }

    public void addDownloadItem(GameUpgradeInfo data) {
        DialogInfo info = buildInfo(data);

        // setupDialog must run first because it creates contentView, which the progress item is
        // added into.
        setupDialog(info);

        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(ResourceHelper.getId("dialog_content"));
        loadingView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId("m4399_ope_dialog_downloading_item"), null);
        contentLayout.addView(loadingView);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public void setRetryListener(final OnRetryListener retryListener) {
        // Replaces the cancel action by hiding the left button and clearing its listener. The
        // right button becomes a retry button only if it is currently hidden; a visible right
        // button keeps its label and click handler.
        leftButton.setVisibility(View.GONE);
        leftListener = null;
        if (rightButton.getVisibility() == View.GONE) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(ResourceHelper.getString("m4399_ope_retry"));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logWithTag("DialogLoading", "onPositive btn click in Loading dialog");
                    retryListener.onRetry();
                }
            });
        }
    }

    public void dismissLoading() {
        // Requires the timer created by startLoading; the field is null afterwards.
        timer.cancel();
        timer = null;
        dismiss();
    }

    public void startLoading() {
        baseBytes = new AtomicLong(0);
        downloadedBytes = new AtomicLong(0);
        updateSpeed();
        updateSizeText();
        // Bind progress bar
        progressBar = (ProgressBar) loadingView.findViewById(ResourceHelper.getId("dialog_progress_bar"));
        progressBar.setMax(100);
        updateProgress();
        timer = new Timer();
        // The first refresh comes after one second, then one every second. The same TimerTask
        // field is scheduled each time, and Java rejects scheduling a TimerTask twice, so
        // startLoading can run once per dialog instance.
        timer.schedule(timerTask, 1000, 1000);
    }
}
