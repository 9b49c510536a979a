// Stand-in ad platform, written for this project (no ad service is rebuilt): its interstitial ad.
package standin.ad;

import rentebex.listeners.AdListener;
import rentebex.modules.InterstitialAd;

/** Shows full screen until closed, then loads the next one. */
public class StandInInterstitialAd extends InterstitialAd {
    private AdListener listener;
    private final StandInAdView.Load load = new StandInAdView.Load(() -> listener.onDataResuest());

    @Override
    public void onInit(AdListener listener) {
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
        if (load.use(false, "插屏广告", listener::onError)) {
            new StandInAdView("插屏广告", true, "关闭", listener::onClick, () -> {
                listener.onClose();
                load.start();
            });
            listener.onShow();
        }
    }
}
