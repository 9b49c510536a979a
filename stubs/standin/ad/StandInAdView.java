// Stand-in ad platform, written for this project (no ad service is rebuilt): the view an ad of it shows
// over the current activity, with its words, a click on the body and an optional close button.
package standin.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.BiConsumer;

import rentebex.utils.Utils;

/** An ad on screen: shown over the activity that {@code Utils.getContext()} holds, removed by {@link #dismiss()}. */
public class StandInAdView {
    /** The main looper, on which loads finish and timed ads end. */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** How long a load takes, in ms. */
    static final long LOAD_MS = 200;
    /** The ad put on screen last (a test's handle to click or close it). */
    public static StandInAdView last;

    private final FrameLayout frame;

    /**
     * @param words what the ad says
     * @param fullScreen covers the screen, else a strip at the bottom
     * @param close the close button's word, or null for none; pressing it removes the ad, then runs onClose
     */
    public StandInAdView(String words, boolean fullScreen, String close, Runnable onClick, Runnable onClose) {
        Activity activity = (Activity) Utils.getContext();
        frame = new FrameLayout(activity);
        frame.setBackgroundColor(fullScreen ? Color.DKGRAY : Color.LTGRAY);
        TextView body = new TextView(activity);
        body.setText(words);
        body.setTextColor(fullScreen ? Color.WHITE : Color.BLACK);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> onClick.run());
        frame.addView(body, new FrameLayout.LayoutParams(-1, -1));
        if (close != null) {
            Button button = new Button(activity);
            button.setText(close);
            button.setOnClickListener(v -> {
                dismiss();
                onClose.run();
            });
            frame.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, fullScreen ? -1 : 150,
                fullScreen ? Gravity.CENTER : Gravity.BOTTOM);
        activity.addContentView(frame, params);
        last = this;
    }

    /** Clicks the ad's body, as a user would. */
    public void click() {
        frame.getChildAt(0).performClick();
    }

    /** Presses the close button, as a user would. */
    public void pressClose() {
        frame.getChildAt(1).performClick();
    }

    public boolean isShowing() {
        return frame.getParent() != null;
    }

    public void dismiss() {
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
    }

    /** An ad's load state: a load takes {@link #LOAD_MS}, then runs the ad's done; a shown ad is used up. */
    static class Load {
        private final Runnable done;
        private boolean loaded;
        private boolean loading;

        Load(Runnable done) {
            this.done = done;
        }

        boolean isLoaded() {
            return loaded;
        }

        /** Starts a load unless one is loaded or under way. */
        void start() {
            if (loaded || loading) {
                return;
            }
            loading = true;
            MAIN.postDelayed(() -> {
                loading = false;
                loaded = true;
                done.run();
            }, LOAD_MS);
        }

        /**
         * True if an ad is loaded (used up unless keep); else it reports the error through onError and
         * starts a load.
         */
        boolean use(boolean keep, String words, BiConsumer<Integer, String> onError) {
            if (!loaded) {
                onError.accept(404, words + "未加载");
                start();
                return false;
            }
            loaded = keep;
            return true;
        }
    }
}
