/*
 * Drives the SDK's ad calls against a local StandInServer under Robolectric, advancing the main
 * looper by hand so that scheduled work and server replies run. Each test calls launch, which
 * resets the static ad handler, re-initialises the Application side and starts the game through
 * the launcher, so each test works with freshly fetched plans. Listeners built by adListener
 * record events as words in a list, and tests compare those words in order. dataWith and
 * launchWithPlans edit a copy of the server's data through a system property, which has to be
 * cleared afterwards.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.example.Start;
import rentebex.handler.DebugHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.handler.VideoStartHandler;
import rentebex.listeners.AdInitListener;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.ZLog;
import standin.StandInServer;
import standin.ad.StandInAdView;

/** The game's ad calls, through the SDK's scheduling, to the stand-in ad platform ("standin"). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @BeforeClass
    public static void server() {
        // Started once per class; every test's launch fetches from it.
        StandInServer.start();
    }

    @Test
    public void availabilityOfConfiguredAndUnknownPoints() throws Exception {
        launch();
        KengSDK sdk = KengSDK.getInstance();

        assertTrue(sdk.isAvailable("game_over1"));
        assertTrue(sdk.isOpen("game_over1"));
        // An unconfigured point is never available, even though isOpen can still be true for one,
        // as the next lines show.
        assertFalse(sdk.isAvailable("nowhere"));
        // a point that is not configured: the online switch (type 3) decides
        assertTrue(sdk.isOpen("more_game"));
        assertFalse(sdk.isOpen("nowhere"));
    }

    @Test
    public void interstitialShowsEverySecondCallAndClearingTheCountStartsAgain() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setInterstitialAdListener(adListener(heard));
        launch();
        KengSDK sdk = KengSDK.getInstance();

        // ad_interval of game_over1 is 2
        sdk.showAd("game_over1");
        assertEquals(Arrays.asList(), heard);
        sdk.showAd("game_over1");
        StandInAdView.last.click();
        StandInAdView.last.pressClose();
        assertEquals(Arrays.asList("show", "click", "close"), heard);

        // The test expects the count to restart after a show: this call counts 1, clearing sets it
        // to 0, the next call counts 1 again (size stays 3), and only the call after that reaches
        // 2 and adds the fourth "show".
        idle(1000);
        sdk.showAd("game_over1");
        sdk.clearAdIntervalCount("game_over1");
        sdk.showAd("game_over1");
        assertEquals(3, heard.size());
        sdk.showAd("game_over1");
        assertEquals("show", heard.get(3));
    }

    @Test
    public void bannerShowsOnceUntilTheGameClosesIt() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setBannerAdListener(adListener(heard));
        launch();
        KengSDK sdk = KengSDK.getInstance();

        sdk.showBannerAd("banner1");
        // A second show while the banner is up adds no event; only closing it lets the next show
        // through.
        sdk.showBannerAd("banner1");
        sdk.closeBanner();
        sdk.showBannerAd("banner1");
        assertEquals(Arrays.asList("show", "close", "show"), heard);
    }

    @Test
    public void videoWatchedToTheEndRewardsTheGame() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setVideoAdListener(new VideoAdListener() {
            @Override public void onShow() { heard.add("show"); }
            @Override public void onError(int code, String msg) { heard.add("error"); }
            @Override public void onChannel() { heard.add("channel"); }
            @Override public void onReward() { heard.add("reward"); }
        });
        launch();

        KengSDK.getInstance().showVideoAd("video1");
        // "show" arrives at once, but "reward" only after 6000 ms of looper time, with no close or
        // error heard.
        assertEquals(Arrays.asList("show"), heard);
        idle(6000);
        assertEquals(Arrays.asList("show", "reward"), heard);
    }

    @Test
    public void startVideoPlaysInTheGameThenTheStartAdShows() throws Exception {
        Activity game = launch();

        KengSDK.getInstance().showVideoStart();
        idle(100);
        assertNotNull(VideoStartHandler.videoView);
        // The completion is fired by hand through the shadow, since Robolectric plays no video;
        // the start ad then shows within 1000 ms and is gone 4000 ms later.
        shadowOf(VideoStartHandler.videoView).getOnCompletionListener().onCompletion(null);
        idle(1000);
        assertTrue(onScreen(game, "开屏广告"));
        idle(4000);
        assertFalse(onScreen(game, "开屏广告"));
        assertTrue(ZLog.logs.contains("开屏广告展示完成"));
    }

    @Test
    public void nativeBigBannerShowsAndCloses() throws Exception {
        Activity game = launch();

        // The big banner has to have loaded during launch's one second of idling before it can be
        // shown.
        assertTrue(NativeADSDK.isHasBigBannerAd());
        NativeADSDK.showBigBannerAd();
        assertTrue(onScreen(game, "原生广告"));
        NativeADSDK.closeBigBannerAd();
        assertFalse(onScreen(game, "原生广告"));
    }

    @Test
    public void theGameHearsTheAdPlatformsInit() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setAdInitListener(new AdInitListener() {
            @Override public void onSuccess() { heard.add("success"); }
            @Override public void onError(int code, String msg) { heard.add("error " + msg); }
        });
        launch();

        // The init listener is set before launch, and a single "success" is heard from it.
        assertEquals(Arrays.asList("success"), heard);
    }

    @Test
    public void debugPanelShowsAndClosesAds() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setInterstitialAdListener(adListener(heard));
        KengSDKEvents.setBannerAdListener(adListener(heard));
        Activity game = launch();

        // Each show button opens an edit dialog in which the platform key is typed; the
        // interstitial needs pressClose, and the banner is closed by its own button, which gives
        // the four events.
        debugButton(R.id.showinter);
        enter("standin");
        StandInAdView.last.pressClose();
        debugButton(R.id.shoebanner);
        enter("standin");
        debugButton(R.id.closebanner);
        assertEquals(Arrays.asList("show", "close", "show", "close"), heard);
        debugButton(R.id.shoevideo);
        enter("standin");
        // Video and native ads don't report to the listeners registered here, so they are checked
        // by the text on screen.
        assertTrue(onScreen(game, "激励视频广告"));
        debugButton(R.id.shownative);
        assertTrue(onScreen(game, "原生广告"));
        debugButton(R.id.closenative);
        assertFalse(onScreen(game, "原生广告"));
    }

    @Test
    public void debugPanelListsPointsAndParamsAndClearsTheCount() throws Exception {
        launch();
        // One call with an interval of 2 leaves the count at 1, so the 0 read after clearAdCount
        // shows the reset.
        KengSDK.getInstance().showAd("game_over1");

        debugButton(R.id.cheakAdPos);
        // Each item gives the point key and availability, the type, the plan name, and the plan's
        // total weight with each platform's share.
        assertTrue(listed().contains("game_over1:广告位:game_over1(可用)\n 类型:ad\n 权重方案:GamePlan\n[最大权重:100 standin(100%)]"));
        debugButton(R.id.adParam);
        assertEquals(Arrays.asList("standin:广告标示:standin\nappId=standin-ad-app"), listed());
        debugButton(R.id.clearAdCount);
        assertEquals(0, PublicizesHandler.getInstance().plans.getPointConfig("game_over1").getCount());
    }

    @Test
    public void aPlatformKeyInsideAnotherOneIsStillLoaded() throws Exception {
        // "standin" comes after "standin2", which holds it
        launchWithPlans("\"GamePlan\":[", "\"GamePlan\":[{\"platformKey\":\"standin2\",\"weight\":0},");

        // needLibs has to hold "standin" itself, not only the longer key that contains it.
        assertTrue(Arrays.asList(PublicizesHandler.getInstance().plans.needLibs).contains("standin"));
        assertTrue(KengSDK.getInstance().isAvailable("game_over1"));
    }

    @Test
    public void aPointWithoutItsPlanIsLeftOutAndTheRestLoads() throws Exception {
        // Adds a point "lost1" whose planKey names a plan that doesn't exist.
        launchWithPlans("\"points\":{", "\"points\":{\"lost1\":{\"planKey\":\"NoPlan\",\"pointKey\":\"lost1\",\"type\":1},");

        assertFalse(KengSDK.getInstance().isAvailable("lost1"));
        assertTrue(KengSDK.getInstance().isAvailable("game_over1"));
        assertNotNull(PublicizesHandler.getInstance().plans.getPublicizesPlatformConfig("standin"));
    }

    @Test
    public void debugPanelListsAPlanWhoseWeightsAreAllZero() throws Exception {
        launchWithPlans("\"GamePlan\":[{\"platformKey\":\"standin\",\"weight\":100}]", "\"GamePlan\":[{\"platformKey\":\"standin\",\"weight\":0}]");

        debugButton(R.id.cheakAdPos);
        // With a total weight of 0, the listing shows the maximum as 0 and the share as 0%.
        assertTrue(listed().contains("game_over1:广告位:game_over1(可用)\n 类型:ad\n 权重方案:GamePlan\n[最大权重:0 standin(0%)]"));
    }

    /** Launches with the ad plans and points of a copy of the stand-in's data that has a piece replaced. */
    private static void launchWithPlans(String piece, String replacement) throws Exception {
        // The server reads this data copy when the plans are fetched during launch.
        dataWith("getAdPointAndPlanList.json", piece, replacement);
        try {
            launch();
        } finally {
            // Cleared even when launch throws, so later tests get the unedited data.
            System.clearProperty("standin.data");
        }
    }

    /** The stand-in server answers from a copy of its data in which one file has a piece replaced. */
    static void dataWith(String file, String piece, String replacement) throws Exception {
        Path folder = Files.createTempDirectory("standin-data");
        // Every file in stubs/data is copied to a new temporary folder; listFiles returns null,
        // and the loop fails, if that folder is missing.
        for (File each : new File("stubs/data").listFiles()) {
            Files.copy(each.toPath(), folder.resolve(each.getName()));
        }
        Path changed = folder.resolve(file);
        // replace changes every occurrence of piece; if piece is absent, the file is left as it
        // was and nothing reports it.
        Files.writeString(changed, Files.readString(changed).replace(piece, replacement));
        System.setProperty("standin.data", folder.toString());
    }

    /**
     * Starts as a new process would, through the launcher to the game, with the ad part fetching its plans
     * anew (in the test sandbox the SDK's statics outlive each test's Application); the ads have loaded.
     */
    static Activity launch() throws Exception {
        // Idles for at most 200 rounds of a 50 ms sleep (about 10 s) until needLibs is set by a
        // fetch already under way; it carries on without failing if needLibs stays null.
        for (int i = 0; i < 200 && PublicizesHandler.getInstance().plans.needLibs == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // mAdHandler is static, hence the null target; clearing it makes initAppliction build a
        // new handler that fetches the plans again.
        Field handler = PublicizesHandler.class.getDeclaredField("mAdHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        PublicizesHandler.initAppliction();
        Activity game = Start.launch();
        // One second of looper time lets the launcher hand over to the game and the ads load.
        idle(1000);
        return game;
    }

    static void idle(long ms) {
        // Runs the tasks due within ms of looper time; idle(0) runs only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static boolean onScreen(Activity activity, String words) {
        return find(activity.getWindow().getDecorView(), words);
    }

    /**
     * Depth-first search for a TextView, or subclass such as a Button, whose whole text equals
     * words.
     */
    private static boolean find(View view, String words) {
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    static AdListener adListener(List<String> heard) {
        return new AdListener() {
            @Override public void onClick() { heard.add("click"); }
            @Override public void onClose() { heard.add("close"); }
            // Data requests record nothing, so they never show up in the lists tests compare.
            @Override public void onDataResuest() { }
            @Override public void onError(int code, String msg) { heard.add("error " + msg); }
            @Override public void onShow() { heard.add("show"); }
        };
    }

    /** Opens the debug panel, as its float button does, and presses one of its buttons. */
    private static void debugButton(int id) {
        // Relies on the panel being the newest dialog when the button is looked up.
        DebugHandler.showDebugTools();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(100);
    }

    /** Types into the edit dialog that is open and presses its first button. */
    private static void enter(String text) {
        // The dialog is whichever one opened last, which is why debugButton idles before this
        // runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_msg)).setText(text);
        dialog.findViewById(R.id.btn_pos).performClick();
        idle(100);
    }

    /** The items of the list dialog that is open. */
    private static List<String> listed() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to String, so the adapter has to hold strings.
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }
}
