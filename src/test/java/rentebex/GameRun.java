package rentebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import standin.StandInServer;

/** The example game under Robolectric, and the waits and taps its tests share. */
final class GameRun {

    static void server() {
        // Each test class calls this from its @BeforeClass.
        StandInServer.start();
    }

    /** The game's activity, once the SDK's start-up requests have their replies. */
    static GameActivity start() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Both the online parameters and the announcement config must be in, because tests read
        // them right after start.
        await(() -> KengSDK.getInstance().getOnlineData("share_text", null) != null
                && !KengSDK.getInstance().getAnnouncemen().getAnnouncemenConfig().isEmpty());
        return game;
    }

    /** Idles the main looper (where the replies arrive) until done, 60 s at most. */
    static void await(BooleanSupplier done) {
        // 1200 rounds of 50 ms make 60 s. The sleep lets network threads deliver, and idle runs
        // what they posted.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1200) {
                throw new AssertionError("no reply in 60 s");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs anything posted along with the reply that met the condition.
        idle();
    }

    /** Live Volley network dispatchers, four to each request queue made so far. */
    static long volleyThreads() {
        // Counts NetworkDispatcher threads alive in the JVM. Each Volley queue starts four, so
        // growth means a new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idled so work posted by the click, such as a new dialog, is in place before the next
        // call.
        idle();
    }

    /** The activity that `from` started last, created and shown. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is null when nothing was started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
