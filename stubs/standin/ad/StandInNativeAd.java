// Stand-in ad platform, written for this project (no ad service is rebuilt): its native "big banner" ad,
// the class that meta-data NATIVEAD_CLASSID names.
package standin.ad;

import rentebex.listeners.AdListener;
import rentebex.modules.NativeGameAd;

/** A full-screen box shown until closed (its button or {@link #onClose()}), then the next one loads. */
public class StandInNativeAd extends NativeGameAd {
    private AdListener listener;
    private final StandInAdView.Load load = new StandInAdView.Load(() -> listener.onDataResuest());
    private StandInAdView view;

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
    public void onShow() {
        if (view == null && load.use(false, "原生广告", listener::onError)) {
            view = new StandInAdView("原生广告", true, "关闭", listener::onClick, this::closed);
            listener.onShow();
        }
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.dismiss();
            closed();
        }
    }

    private void closed() {
        view = null;
        listener.onClose();
        load.start();
    }
}
