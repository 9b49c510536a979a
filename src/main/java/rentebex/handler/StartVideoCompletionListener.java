/*
 * Runs when the start video finishes: records in shared storage that the video was shown, empties
 * the overlay container, clears the shared video view reference, and after a half-second delay
 * requests a start ad, only logging its outcome.
 */
package rentebex.handler;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.RelativeLayout;

import rentebex.listeners.CommonCallListener;
import rentebex.utils.SharedObject;
import rentebex.utils.ZLog;

class StartVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayStartVideoRunnable playTask;
    private final RelativeLayout container;

    StartVideoCompletionListener(PlayStartVideoRunnable playTask, RelativeLayout container) {
        this.playTask = playTask;
        this.container = container;
    }
    @Override
    public void onCompletion(MediaPlayer player) {
        ZLog.log("222");
        SharedObject.updateKey("k_show_startvideo", "showed");
        container.removeAllViews();
        VideoStartHandler.videoView = null;
        // new Handler() binds to the looper of the thread running onCompletion; the 500 ms delay
        // puts the ad request after the video teardown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
                    @Override
                    public void onSuccess() {
                        ZLog.log("开屏广告展示完成");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ZLog.log("开屏广告展示失败：" + code + "，" + msg);
                    }
                });
            }
        }, 500);
    }
}
