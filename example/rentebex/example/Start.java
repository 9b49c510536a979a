package rentebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import rentebex.activitys.StartupPageActivity;
import rentebex.core.KengSDK;
import rentebex.handler.PayHandler;
import rentebex.handler.PublicizesHandler;
import standin.StandInServer;

/**
 * The start: ZAppliction (made by Robolectric from the manifest), then the launcher StartupPageActivity, whose
 * permissions are granted as a user would, through to the activity that KENG_ACTIVITY names. The SDK's log goes to
 * stdout. Run: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void server() {
        // The log is sent to stdout so the SDK's log lines appear in the test output.
        ShadowLog.stream = System.out;
        // StandInServer starts once for the class, before any application request goes out.
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        launch();
    }

    /** Online parameters, products, announcements and ad plans have arrived. */
    private static boolean loaded() {
        // All four must be present. Each is filled by a different reply, so checking only one
        // would let the start go on with the others missing.
        return KengSDK.getInstance().getOnlineData("share_text", null) != null
                && PayHandler.getInstance().payCodes.getProductData(1) != null
                && !KengSDK.getInstance().getAnnouncemen().getAnnouncemenConfig().isEmpty()
                && PublicizesHandler.getInstance().plans.needLibs != null;
    }

    /** Runs the launcher to its end and returns the game activity that it opened. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // ZAppliction's requests are answered on the main looper: the start goes on once all four replies are in
        for (int i = 0; i < 200 && !loaded(); i++) {
            // There are at most 200 rounds of 50 ms, about 10 s. The loop stops early once
            // loaded() holds, and goes on anyway if it never does.
            Thread.sleep(50);
            // idle runs the reply callbacks already queued on the main looper; sleeping alone
            // would leave them waiting.
            main.idle();
        }
        StartupPageActivity startup = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        // This is null when the launcher asked for no permission, and then there is nothing to
        // answer.
        if (asked != null) {
            // Permissions are granted on the shadow app first, so later permission checks agree
            // with the result delivered below.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // There is one PERMISSION_GRANTED per requested permission, so the arrays line up by
            // index.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // the launcher waits 3 s, then the start ad shows until it closes: the game opens after it
        // (the permission request's own intent names no component)
        Intent next = null;
        // There are up to 20 steps of one second on the looper clock, 20 s in all; no real time
        // passes.
        for (int i = 0; i < 20 && next == null; i++) {
            main.idleFor(1, TimeUnit.SECONDS);
            // This drains the started intents and skips those without a component, so next holds
            // the first one that names an activity.
            for (Intent started; next == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                next = started.getComponent() == null ? null : started;
            }
        }
        // The game is built from that intent so it gets what the launcher put in it. If no intent
        // with a component came, next is null and the test fails here.
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // One more second lets the work the game posted during setup run before it is returned.
        main.idleFor(1, TimeUnit.SECONDS);
        return game;
    }
}
