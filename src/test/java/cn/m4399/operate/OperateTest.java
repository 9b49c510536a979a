/*
 * Robolectric tests for the operate screens and services, run against StandInServer, which is
 * started once per class. Before each test the operate configuration is built and ResourceHelper,
 * Utils and DeviceManager are initialized with the application, because the loaders, dialogs and
 * gift exchanger read from them. waitFor awaits asynchronous answers by sleeping and draining the
 * main looper until a condition holds. requestWithData points the server at a temporary data
 * folder through the standin.data system property, so a single test can get a different answer.
 * Dialog views are looked up by resource name through ResourceHelper.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.gift.view.GiftExchangeView;
import cn.m4399.operate.giftcode.GiftCodeExchanger;
import cn.m4399.operate.model.CheckApkResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.operate.runtime.OnlineConfigLoader;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;
import cn.m4399.recharge.util.ResourceHelper;
import lib.core.libpay4399.Start4399;
import rentebex.utils.Utils;
import standin.StandInServer;

/** The operate screens and services: online config, splash, upgrade dialogs, gift codes (the game's SDK is not started). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperateTest {
    private Application app;

    @BeforeClass
    public static void server() {
        // Started before any test; the config loader and gift exchange tests rely on its answers.
        StandInServer.start();
    }

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // Built with a demo game key; applying the online config later replaces it, as the first
        // test checks.
        new OperateCenterConfig.Builder(app).setGameKey("demogamekey").setGameName("demo").build();
        ResourceHelper.init(app);
        Utils.init(app);
        // The DeviceManager singleton persists between tests; init runs again each time with the
        // fresh application.
        DeviceManager.getInstance().init(app);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and idles the main looper each time
        // so posted callbacks run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails the test instead of returning silently.
        assertTrue(done.getAsBoolean());
    }

    /** Records what the loader calls back with: the config, or "failure". */
    private static OnlineConfigLoader.ConfigCallback into(final List<Object> answers) {
        return new OnlineConfigLoader.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add(result);
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };
    }

    /** Runs the request with the stand-in reading its data from a folder holding only this game_config.json. */
    private List<Object> requestWithData(boolean cached, String gameConfig) throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        Files.write(new File(data, "game_config.json").toPath(), gameConfig.getBytes("UTF-8"));
        System.setProperty("standin.data", data.getPath());
        try {
            List<Object> answers = new ArrayList<Object>();
            new OnlineConfigLoader(app).requestConfig(cached, into(answers));
            // Waits for the first callback; callers only examine answers.get(0).
            waitFor(() -> !answers.isEmpty());
            return answers;
        } finally {
            // Cleared in finally, so the next request, in this test or another, gets the server's
            // default data again.
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void onlineConfigIsAppliedAndCachedForWhenTheServiceFails() throws Exception {
        List<Object> answers = new ArrayList<Object>();
        // With the default data the service answers, so the first callback carries the full
        // config.
        new OnlineConfigLoader(app).requestConfig(false, into(answers));
        waitFor(() -> !answers.isEmpty());

        assertEquals("10086", ((JSONObject) answers.get(0)).getString("client_id"));
        // Applying the config updates the shared app info, so the box id and store URL are read
        // back from DeviceManager; the URL ends with the same box id, 32001.
        assertEquals("32001", DeviceManager.getInstance().getAppInfo().getBoxId());
        assertEquals("http://m.gameapi.example/game/32001", DeviceManager.getInstance().getAppInfo().getStoreUrl());
        // the online key becomes the game key the device info carries
        assertEquals("onlinegamekey", new JSONObject(DeviceManager.getInstance().toJson()).getString("GAME_KEY"));

        // the service knows no such game: the cached config answers, or failure when the cache was asked for
        assertEquals("10086", ((JSONObject) requestWithData(false, "{}").get(0)).getString("client_id"));
        // Same empty answer, but with cached set to true the expected result is failure rather
        // than the config stored by the first request.
        assertEquals("failure", requestWithData(true, "{}").get(0));
    }

    @Test
    public void onlineConfigWithoutAResultStillCallsBack() throws Exception {
        // An entry that is an empty string, with the cache flag set, must still end in exactly one
        // failure callback rather than none.
        assertEquals("failure", requestWithData(true, "{\"rentebex.baseframe.kengsdk\":\"\"}").get(0));
    }

    @Test
    public void channelIsDetectedFromTheApkOnFirstStart() throws Exception {
        // The APK only needs a directory entry named after the channel: m4399_qudao8 is expected
        // to give qudao8.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/m4399_qudao8/"));
            zip.closeEntry();
        }
        ApplicationInfo game = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo;
        // Pointing sourceDir at the temporary zip makes DeviceManager read it as the game's APK.
        game.sourceDir = apk.getPath();
        // Channel detection is switched on through this meta-data flag.
        game.metaData.putBoolean("FTNN_FLAG_ENABLE_CHANNEL", true);

        DeviceManager.getInstance().init(app);
        assertEquals("qudao8", new JSONObject(DeviceManager.getInstance().toJson()).getString("CANAL_IDENTIFIER"));
        // the next start keeps the stored channel
        apk.delete();
        // The APK was deleted just before, so this init can only take the channel from storage,
        // not from the file.
        DeviceManager.getInstance().init(app);
        assertEquals("qudao8", DeviceManager.getInstance().getAppInfo().getChannel());
    }

    @Test
    public void splashShowsIgnoresKeysAndClosesAfterThreeSeconds() throws Exception {
        long start = System.nanoTime();
        Start4399 splash = Robolectric.buildActivity(Start4399.class).create().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        assertEquals("4399", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        // Returning true means the back key is consumed, so the splash cannot be dismissed early.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The loop never idles the looper, so the close must come from real elapsed time; 500 × 20
        // ms allows up to 10 s.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
    }

    private GameUpgradeInfo upgrade(int compel) throws Exception {
        // is_compel selects an optional (0) or forced (1) update; size_byte 10485760 is 10 ×
        // 1048576, which the dialog shows as 10.0M.
        JSONObject answer = new JSONObject().put("code", "100").put("message", "有新版本").put("result", new JSONObject()
                .put("id", "7").put("packag", "rentebex.baseframe.kengsdk").put("version", "2.0").put("versioncode", 20)
                .put("dateline", 1700000000).put("is_compel", compel).put("update_info", "修复了一些问题")
                .put("md5_file", "0123").put("size", "10").put("size_byte", 10485760).put("downurl", "http://x/a.apk"));
        CheckApkResult result = new CheckApkResult(app.getCacheDir().getPath(), answer);
        // The answer's code 100 must map to CheckApkResult code 1 before the upgrade info is used.
        assertEquals(1, result.getCode());
        return result.getUpgradeInfo();
    }

    private static String text(DialogCommon dialog, String id) {
        // Views are found by resource name, because the SDK's ids are resolved at run time through
        // ResourceHelper.
        return ((TextView) dialog.findViewById(ResourceHelper.getId(id))).getText().toString();
    }

    @Test
    public void optionalUpdateOffersNextTimeAndUpdateNow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUpdate dialog = new DialogUpdate(activity);
        dialog.setUpdateInfo(upgrade(0));
        final List<String> clicks = new ArrayList<String>();
        dialog.setLeftListener(() -> clicks.add("left"));
        dialog.setRightListener(() -> clicks.add("right"));
        dialog.showOptional();

        assertEquals("发现新版本 2.0", text(dialog, "tv_dialog_title"));
        assertEquals("修复了一些问题", text(dialog, "tv_dialog_msg"));
        assertEquals("10.0M", text(dialog, "dialog_content_size"));
        assertTrue(text(dialog, "m4399_ope_dialog_update_time").startsWith("更新时间："));
        assertEquals("下次再说", text(dialog, "btn_dialog_left"));
        assertEquals("立即更新", text(dialog, "btn_dialog_right"));
        dialog.findViewById(ResourceHelper.getId("btn_dialog_left")).performClick();
        dialog.findViewById(ResourceHelper.getId("btn_dialog_right")).performClick();
        assertEquals("[left, right]", clicks.toString());

        // Back closes an optional update dialog, unlike the forced one in the next test.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateStaysAndExitsOnASecondBackWithinTwoSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUpdate dialog = new DialogUpdate(activity);
        dialog.setUpdateInfo(upgrade(1));
        dialog.showForced();
        // A forced update hides the left next-time button, leaving only the update action.
        assertEquals(View.GONE, dialog.findViewById(ResourceHelper.getId("btn_dialog_left")).getVisibility());

        SecurityManager before = System.getSecurityManager();
        // A SecurityManager that throws on exit turns System.exit into a catchable exception
        // carrying the status, so the JVM keeps running; every other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // one back: a hint, the dialog stays, nothing exits
            dialog.onBackPressed();
            assertEquals("本次为强制更新，再按一次返回键退出游戏", ShadowToast.getTextOfLatestToast());
            // Three idle seconds exceed the two-second window, so the next press counts as a first
            // press again.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertTrue(dialog.isShowing());
            // two backs within 2 s: the game exits
            dialog.onBackPressed();
            // One second apart is inside the two-second window, so the following press exits.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            dialog.onBackPressed();
            try {
                // The exit runs from a task on the main looper, so it surfaces only while the
                // looper is idled, as the SecurityException from checkExit.
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restored in finally, so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void downloadShowsSizeProgressAndSpeedWithCancelThenRetry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DialogLoading loading = new DialogLoading(activity);
        final List<String> clicks = new ArrayList<String>();
        loading.setLeftListener(() -> clicks.add("cancel"));
        loading.addDownloadItem(upgrade(0));
        loading.show();
        loading.startLoading();
        assertEquals("取消", text(loading, "btn_dialog_left"));
        assertEquals(View.GONE, loading.findViewById(ResourceHelper.getId("btn_dialog_right")).getVisibility());

        // 5242880 bytes is 5 MiB of the 10 MiB file, hence 5.00M/10M and a progress of 50.
        loading.setDownloadedBytes(5242880);
        // waitFor is used because the label is refreshed asynchronously.
        waitFor(() -> text(loading, "tv_download_size").equals("5.00M/10M"));
        assertEquals(50, ((ProgressBar) loading.findViewById(ResourceHelper.getId("dialog_progress_bar"))).getProgress());
        // 204800 more bytes is 200 KiB, which the dialog reports as a speed of 200 KB/s.
        loading.setDownloadedBytes(5242880 + 204800);
        waitFor(() -> text(loading, "tv_download_status").equals("200 KB/s"));
        loading.findViewById(ResourceHelper.getId("btn_dialog_left")).performClick();

        // the download failed: retry takes the right button, cancel goes
        loading.setRetryListener(() -> clicks.add("retry"));
        // No download error is signalled; setting the retry listener alone switches the buttons.
        Button retry = (Button) loading.findViewById(ResourceHelper.getId("btn_dialog_right"));
        assertEquals("重试", retry.getText().toString());
        assertEquals(View.GONE, loading.findViewById(ResourceHelper.getId("btn_dialog_left")).getVisibility());
        retry.performClick();
        assertEquals("[cancel, retry]", clicks.toString());
        loading.dismissLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void commonDialogWithNoneOneOrTwoButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        DialogCommon.DialogInfo info = new DialogCommon.DialogInfo();
        info.title = "提示";
        info.message = "下载失败";
        info.buttons = new String[] {"知道了"};
        DialogCommon one = new DialogCommon(activity);
        // With one button text, the right button carries it and the left is hidden, so the null
        // left listener is never needed.
        one.setupDialogWithListeners(info, () -> clicks.add("right"), null);
        assertEquals(View.GONE, one.findViewById(ResourceHelper.getId("btn_dialog_left")).getVisibility());
        assertEquals("知道了", text(one, "btn_dialog_right"));
        one.findViewById(ResourceHelper.getId("btn_dialog_right")).performClick();

        info.buttons = new String[] {"取消", "确定"};
        DialogCommon two = new DialogCommon(activity);
        // With two texts, the first goes to the left button and the second to the right; the
        // second argument is the right listener and the third the left.
        two.setupDialogWithListeners(info, () -> clicks.add("ok"), () -> clicks.add("cancel"));
        assertEquals("提示", text(two, "tv_dialog_title"));
        assertEquals("取消", text(two, "btn_dialog_left"));
        two.findViewById(ResourceHelper.getId("btn_dialog_left")).performClick();
        two.findViewById(ResourceHelper.getId("btn_dialog_right")).performClick();
        assertEquals("[right, cancel, ok]", clicks.toString());

        // An empty button array hides both buttons.
        info.buttons = new String[0];
        DialogCommon none = new DialogCommon(activity);
        none.setupDialogWithListeners(info, () -> clicks.add("ok"), null);
        assertEquals(View.GONE, none.findViewById(ResourceHelper.getId("btn_dialog_left")).getVisibility());
        assertEquals(View.GONE, none.findViewById(ResourceHelper.getId("btn_dialog_right")).getVisibility());
    }

    @Test
    public void giftCodeIsCheckedAndExchangedOnce() throws Exception {
        final List<String> shown = new ArrayList<String>();
        GiftExchangeView view = new GiftExchangeView() {
            @Override
            public void showLoading() {
                shown.add("loading");
            }

            @Override
            public void hideLoading() {
                shown.add("hidden");
            }

            @Override
            public void showSuccess(String title, String tip, String code, String giftMark) {
                shown.add(title + "/" + tip + "/" + code + "/" + giftMark);
            }

            @Override
            public void showFailure(String title, String message, String code) {
                shown.add(title + "/" + message + "/" + code);
            }
        };
        GiftCodeExchanger exchanger = new GiftCodeExchanger(view);
        // checkCode accepts GIFT2026A8 but rejects GIFT2026A9, which differs only in its last
        // character.
        assertTrue(exchanger.checkCode("GIFT2026A8"));
        assertFalse(exchanger.checkCode("GIFT2026A9"));

        // Each exchange shows loading, hides it, then reports one result, so every call adds three
        // entries.
        exchanger.exchange("GIFT2026A8");
        waitFor(() -> shown.size() == 3);
        // The same code is refused the second time, so a redemption works only once.
        exchanger.exchange("GIFT2026A8");
        waitFor(() -> shown.size() == 6);
        assertEquals("[loading, hidden, 兑换成功/新手礼包已发放到邮箱/GIFT2026A8/新手礼包, "
                + "loading, hidden, 兑换失败/礼包码错误或已被使用/GIFT2026A8]", shown.toString());
    }

    @Test
    public void giftIntentGoesToTheGameCenterWhenInstalled() {
        // A null view is enough, because creating the intent and checking the install show
        // nothing.
        GiftCodeExchanger exchanger = new GiftCodeExchanger(null);
        Intent intent = exchanger.createGiftIntent();
        assertEquals("com.m4399.gamecenter.action.GAME_GIFT", intent.getAction());
        assertEquals("com.m4399.gamecenter", intent.getPackage());
        // game_id is the box id held in DeviceManager's app info.
        assertEquals(DeviceManager.getInstance().getAppInfo().getBoxId(), intent.getStringExtra("game_id"));

        // isGameInstalled looks for the game center package, so it stays false until the shadow
        // PackageManager installs it.
        assertFalse(exchanger.isGameInstalled());
        PackageInfo center = new PackageInfo();
        center.packageName = "com.m4399.gamecenter";
        shadowOf(app.getPackageManager()).installPackage(center);
        assertTrue(exchanger.isGameInstalled());
    }
}
