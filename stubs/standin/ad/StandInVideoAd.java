// Stand-in ad platform, written for this project (no ad service is rebuilt): its rewarded video ad.
package standin.ad;

import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;

/**
 * Plays for {@link #PLAY_MS} full screen: watched to the end it closes and rewards (onReward); closed before,
 * it gives no reward (onChannel). Then it loads the next one.
 */
public class StandInVideoAd extends VideoAd {
    public static final long PLAY_MS = 5000;
    private VideoAdListener listener;
    private final StandInAdView.Load load = new StandInAdView.Load(() -> { });
    private StandInAdView view;
    /** The video's end: it closes and rewards. */
    private final Runnable end = () -> {
        view.dismiss();
        listener.onReward();
        load.start();
    };

    @Override
    public void onInit(VideoAdListener listener) {
        this.listener = listener;
        load.start();
    }

    @Override
    public boolean isLoaded() {
        return load.isLoaded();
    }

    @Override
    public void onLoad() {
        load.start();
    }

    @Override
    public void onShow() {
        if (load.use(false, "视频广告", listener::onError)) {
            view = new StandInAdView("激励视频广告", true, "关闭", () -> { }, () -> {
                StandInAdView.MAIN.removeCallbacks(end);
                listener.onChannel();
                load.start();
            });
            StandInAdView.MAIN.postDelayed(end, PLAY_MS);
            listener.onShow();
        }
    }
}
