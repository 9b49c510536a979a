package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import rentebex.activitys.StartupPageActivity;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import rentebex.example.Start;
import rentebex.handler.PayHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.ZLog;
import standin.StandInServer;

/** The start: ZAppliction and the launcher, with the stand-in server's data, through to the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        // Started once for the class. Every value asserted below comes from its answers.
        StandInServer.start();
    }

    @Test
    public void launcherLoadsTheServersDataAndOpensTheGame() throws Exception {
        // Runs the launcher, the start page and the start ad through to the game's activity, and
        // returns that activity.
        Activity game = Start.launch();

        assertTrue(game instanceof GameActivity);
        KengSDK sdk = KengSDK.getInstance();
        assertFalse(sdk.isInReview());
        assertEquals("一起来玩吧！", sdk.getOnlineData("share_text", null));
        assertEquals("60钻石", PayHandler.getInstance().payCodes.getProductData(1).getName());
        // Two come from the server. The screen tests add a third on top.
        assertEquals(2, sdk.getAnnouncemen().getAnnouncemenConfig().size());
        assertNotNull(PublicizesHandler.getInstance().plans.getPlanConfig("START_AD"));
        // the start ad of point START_AD was shown and closed before the game opened
        assertTrue(ZLog.logs.contains("广告调起展示成功"));
        // initCore ran in the game's activity: the plugins were set up and the native ad made 500 ms later
        assertTrue(ZLog.logs.contains("开始初始插件"));
        assertNotNull(NativeADSDK._nativeAd);
    }

    @Test
    public void launcherGoesOnToTheGameWhenThePermissionsAreDenied() {
        // setup() runs the lifecycle, during which the start page asks for its permissions.
        StartupPageActivity startup = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        // One answer per permission asked, all of them denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // 3 s on the start page, then the start ad (3 s)
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);

        // Denied permissions do not stop the start: the page finishes and hands on to the game.
        assertTrue(startup.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }
}
