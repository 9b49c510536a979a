// Stand-in ad platform, written for this project (no ad service is rebuilt): its banner ad, which also
// gives flow ads (FlowAd) for lists.
package standin.ad;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import rentebex.listeners.AdListener;
import rentebex.listeners.FlowAdListener;
import rentebex.modules.BannerAd;
import rentebex.modules.FlowAd;
import rentebex.modules.FlowDataAd;
import rentebex.utils.Utils;

/** A strip at the bottom of the screen, shown until {@link #onClose()}; it stays loaded. */
public class StandInBannerAd extends BannerAd implements FlowAd {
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
    public void onLoad() {
        load.start();
    }

    @Override
    public void onShow() {
        if (view == null && load.use(true, "横幅广告", listener::onError)) {
            view = new StandInAdView("横幅广告", false, null, listener::onClick, null);
            listener.onShow();
        }
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.dismiss();
            view = null;
            listener.onClose();
        }
    }

    /** A flow ad: a plain view, made after a load. */
    @Override
    public FlowDataAd createAd() {
        return new FlowDataAd() {
            private View flowView;

            @Override
            public void load(FlowAdListener flowListener) {
                StandInAdView.MAIN.postDelayed(() -> {
                    TextView text = new TextView(Utils.getContext());
                    text.setText("信息流广告");
                    text.setTextColor(Color.BLACK);
                    text.setBackgroundColor(Color.LTGRAY);
                    text.setPadding(20, 20, 20, 20);
                    flowView = text;
                    flowListener.onViewCreated(flowView);
                }, StandInAdView.LOAD_MS);
            }

            @Override
            public View getView() {
                return flowView;
            }
        };
    }
}
