/*
 * Tests the SDK calls that a game makes and that answer directly or through the SDK's own dialogs:
 * online parameters, lifecycle forwarding to registered modules, plugin events, the exit dialog,
 * notch queries, login and the shared request queue. The test server is started once in server().
 * TalkingDataGA.events, a static list of recorded TalkingData calls, is emptied before each test,
 * so the event assertions see only that test's calls. Tests that need the server's answers go
 * through GameRun.start, which waits until the online data and the announcement config have
 * arrived.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rentebex.GameRun.click;
import static rentebex.GameRun.dialog;
import static rentebex.GameRun.text;

import android.app.Dialog;
import android.content.Intent;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lib.core.libextalkingdata.Talkingdata;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.handler.AndroidNotchHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PayListener;
import rentebex.listeners.PostListener;
import rentebex.modules.ApplicationInit;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;

/** The game's calls into KengSDK that answer at once or through the SDK's own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @BeforeClass
    public static void server() {
        GameRun.server();
    }

    @Before
    public void clearEvents() {
        TalkingDataGA.events.clear();
    }

    @Test
    public void onlineParametersAnswerFromTheServerAndDefaultBeforeIt() {
        KengSDK sdk = KengSDK.getInstance();
        // Before the game starts, no server reply has arrived: the SDK counts as in review,
        // returns the caller's default, reports switches closed and has no ad config.
        assertTrue(sdk.isInReview());
        assertEquals("默认", sdk.getOnlineData("share_text", "默认"));
        assertFalse(sdk.isOpen("more_game"));
        assertNull(sdk.getAdParamsConfig("game_over1"));

        // After start the server's values replace the defaults, while keys that the server did not
        // send still fall back to the default or to closed.
        GameRun.start();
        assertFalse(sdk.isInReview());
        assertEquals("一起来玩吧！", sdk.getOnlineData("share_text", "默认"));
        assertEquals("默认", sdk.getOnlineData("no_such_key", "默认"));
        assertTrue(sdk.isOpen("more_game"));
        assertFalse(sdk.isOpen("no_such_switch"));
        // When the key exists, getParmas returns the server's value and ignores the given default.
        assertEquals("2", sdk.getAdParamsConfig("game_over1").getParmas("ad_interval", "1"));
    }

    /** A module as an asset config names it; it writes down the lifecycle calls it gets. */
    public static class Recorder implements ApplicationInit, ActivityLifeCycle {
        /**
         * Static, so that the instance the SDK creates and the test share one list; onInit clears
         * it, so it holds only the calls made since the module was last initialised.
         */
        static final List<String> calls = new ArrayList<String>();
        @Override public void onInit(CommonCallListener listener) { calls.clear(); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onRestart() { calls.add("restart"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onNewIntent(Intent intent) { calls.add("newIntent"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permissions " + requestCode); }
    }

    @Test
    public void lifecycleReachesTheRegisteredModules() {
        // Registers Recorder by class name, as an asset config would, before the activity is
        // built, so that the SDK creates it and forwards calls from the first start.
        ApplicationInitFactory.initApplictionInitClass(Recorder.class.getName());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // setup gives start and resume; then come pause, stop and restart, which Android follows
        // with start and resume, and finally newIntent.
        game.pause().stop().restart().resume().newIntent(new Intent());
        // The activity result is sent straight to the SDK and the permission result goes through
        // the activity; both reach the module with their request codes, 7 and 8.
        KengSDK.getInstance().onActivityResult(7, 0, null);
        game.get().onRequestPermissionsResult(8, new String[0], new int[0]);
        game.pause().stop().destroy();

        assertEquals("[start, resume, pause, stop, restart, start, resume, newIntent, result 7,"
                + " permissions 8, pause, stop, destroy]", Recorder.calls.toString());
    }

    @Test
    public void pluginCallsReachTalkingData() {
        GameRun.start();
        KengSDK.getInstance().getPlugin().call("levelstart", "1-1");
        KengSDK.getInstance().getPlugin().call("customevent", "share", "wechat");
        // The test call maps to no TalkingData event, so only missionBegin for levelstart and an
        // event with a msg parameter for customevent are recorded.
        KengSDK.getInstance().getPlugin().call("test", "测试", "参数2");

        assertEquals("[missionBegin: 1-1, event share: {msg=wechat}]", TalkingDataGA.events.toString());
    }

    @Test
    public void olderTalkingDataPluginStartsAndTakesUserActions() {
        Talkingdata.initSDK(RuntimeEnvironment.getApplication());
        // The older class is used directly: initSDK records an init line first, and userAction
        // maps levelfailed to missionFailed with its arguments joined by a comma.
        new Talkingdata(RuntimeEnvironment.getApplication()).userAction("", "levelfailed", new String[] {"1-2", "timeout"});

        assertEquals("init: demotalkingdata,demo", TalkingDataGA.events.get(0));
        assertEquals("missionFailed: 1-2,timeout", TalkingDataGA.events.get(TalkingDataGA.events.size() - 1));
    }

    @Test
    public void exitDialogClosesTheGameOnSureAndOnlyDismissesOnCancel() {
        GameActivity game = GameRun.start();
        KengSDK.getInstance().exit();
        Dialog dialog = dialog();
        assertEquals("是否退出游戏？", text(dialog.findViewById(R.id.txt_msg)));
        // Cancel only dismisses the dialog and leaves the game running; the second exit call opens
        // a new dialog, which is fetched again with dialog().
        click(dialog, R.id.btn_neg);
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        KengSDK.getInstance().exit();
        click(dialog(), R.id.btn_pos);
        assertTrue(game.isFinishing());
    }

    @Test
    public void notchAnswersBeforeAndAfterTheWindowIsShown() {
        // The activity is only created, so isNotch must answer with no window shown, and again
        // once the window is visible on a display with no cutout.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
        assertFalse(KengSDK.getInstance().isNotch());
        game.start().resume().visible();
        assertFalse(KengSDK.getInstance().isNotch());
    }

    @Test
    public void notchSizesAreNoneWithoutACutout() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
        // The top height is zero before the window shows; afterwards all four sides are summed, so
        // a nonzero value on any side fails the check.
        assertEquals(0, AndroidNotchHandler.getTopHeight());
        game.start().resume().visible();
        assertEquals(0, AndroidNotchHandler.getTopHeight() + AndroidNotchHandler.getBottomHeight()
                + AndroidNotchHandler.getLeftWidth() + AndroidNotchHandler.getRightWidth());
    }

    @Test
    public void loginAsksAPayModuleOnce() {
        final int[] asked = new int[1];
        // The module is added to the static pay-module list; login consults it, and the module's
        // false answer becomes login's result.
        PayFactory.getExtendPayList().add(new ExtendPay() {
            @Override public Boolean onLogin() { asked[0]++; return false; }
            @Override public boolean onExit() { return false; }
            @Override public void onInit(PayListener listener) { }
            @Override public void pay(int payId) { }
        });

        assertFalse(KengSDK.getInstance().login());
        // A count above one would mean that login asked the module more than once.
        assertEquals(1, asked[0]);
    }

    @Test
    public void theSdksRequestsShareOneQueue() {
        GameRun.start();
        // Counted after start-up has made its queue; each new request queue starts its own
        // dispatchers, so three more requests on the shared queue must leave the count unchanged.
        long dispatchers = GameRun.volleyThreads();
        final int[] replies = new int[1];
        for (int i = 0; i < 3; i++) {
            Utils.getServerTime(new PostListener() {
                @Override public void onSuccess(JSONObject result) { replies[0]++; }
                @Override public void onError(String msg) { replies[0]++; }
            });
        }
        // Success and error both count as a reply, so the wait ends even if the server fails a
        // request.
        GameRun.await(() -> replies[0] == 3);
        assertEquals(dispatchers, GameRun.volleyThreads());
    }
}
