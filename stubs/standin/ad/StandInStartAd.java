// Stand-in ad platform, written for this project (no ad service is rebuilt): its start (splash) ad.
package standin.ad;

import rentebex.listeners.AdListener;
import rentebex.modules.StartAd;

/** Loads, then shows full screen for {@link #SHOW_MS} or until skipped (跳过); then onClose. */
public class StandInStartAd extends StartAd {
    public static final long SHOW_MS = 3000;
    private AdListener listener;
    private final StandInAdView.Load load = new StandInAdView.Load(this::show);
    private StandInAdView view;
    /** The time is up: the ad closes itself. */
    private final Runnable end = () -> {
        view.dismiss();
        listener.onClose();
    };

    @Override
    public void onInit(AdListener listener) {
        this.listener = listener;
        load.start();
    }

    private void show() {
        listener.onDataResuest();
        view = new StandInAdView("开屏广告", true, "跳过", listener::onClick, () -> {
            StandInAdView.MAIN.removeCallbacks(end);
            listener.onClose();
        });
        StandInAdView.MAIN.postDelayed(end, SHOW_MS);
        listener.onShow();
    }
}
