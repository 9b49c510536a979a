/*
 * Tests the recharge core under Robolectric, with StandInServer answering the SDK's requests. The
 * areas covered are the settings builder, launch history kept through SdkContext, pay-type lists
 * merged from JSON, and RechargeSdk's config fetch, pending-order delivery and IdentityVerifier
 * order checks. Most of this state lives in shared singletons (RechargeSettings, Order, PageRules,
 * PayTypeList), so a test first sets what it later reads, usually through settings(...),
 * order(...) and context(). Asynchronous answers are gathered in Heard or a plain list and polled
 * with await, which runs the main looper between checks.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.config.IdentityVerifier;
import cn.m4399.recharge.config.PayIconList;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.request.OrderRequest;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.util.ResourceHelper;
import standin.RechargeService;
import standin.StandInServer;

/** The recharge core: settings, pay-type config, launch history, pending orders (without the game's SDK). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeCoreTest {

    /**
     * Runs once before the first test of the class, so the server is up before any test sends a
     * request.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Binds SdkContext to the Robolectric application and returns that application. Calling init
     * again on the same context reloads stored values, which the launch-history test uses as a
     * restart.
     */
    private static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        SdkContext.getInstance().init(context);
        return context;
    }

    @Test
    public void settingsBuilderSetsWhatTheGettersRead() {
        // build() replaces the shared instance read back below. The int app id comes back as the
        // string "1234", and the named option prints as "model=2".
        new RechargeSettings.RechargeSettingsBuilder().setAppId(1234).setAppKey("key-1")
                .setNamedIntOption("model", 2).setRechargeDebug(true).setPayType(6).setServer("https://m.pay-service.example/")
                .setScale(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setChannelId(9).build();
        RechargeSettings settings = RechargeSettings.getInstance();
        assertEquals("1234", settings.getAppId());
        assertEquals("key-1", settings.getAppKey());
        assertEquals("model=2", settings.getConfigModel().toString());
        assertTrue(settings.isDebug());
        assertEquals(6, settings.getPayDefault());
        assertEquals("https://m.pay-service.example/", settings.getServerUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getOrientation());
        assertEquals(9, settings.getChannelId());
        // setPayType takes only 0, 1, 6 and 7
        new RechargeSettings.RechargeSettingsBuilder().setPayType(67).build();
        // 67 is outside that set, so getPayDefault reads 0 rather than 67.
        assertEquals(0, RechargeSettings.getInstance().getPayDefault());
    }

    @Test
    public void launchHistoryKeepsLaunchesTypeAndTimesAcrossRestarts() {
        Context context = context();
        // On untouched storage the count is 0, the type is 68 and this is a first launch.
        assertEquals(0, LaunchHistory.getTimes());
        assertEquals(68, LaunchHistory.getType());
        assertTrue(LaunchHistory.isFirstLaunch());
        LaunchHistory.recordLaunch();
        LaunchHistory.recordType(72);
        LaunchHistory.recordTimes();
        LaunchHistory.recordTimes();

        // Re-initialising reloads the two recorded times and type 72 from storage.
        SdkContext.getInstance().init(context);
        assertEquals(2, LaunchHistory.getTimes());
        assertEquals(72, LaunchHistory.getType());
        // The recordLaunch made before the re-init leaves this still true. Only the recordLaunch
        // that follows it turns the flag false.
        assertTrue(LaunchHistory.isFirstLaunch());
        LaunchHistory.recordLaunch();
        assertFalse(LaunchHistory.isFirstLaunch());
    }

    @Test
    public void payTypesMergeServerEntriesWithLocalTexts() throws Exception {
        context();
        // The default pay id decides which entry takes the shared texts checked at the end of this
        // test.
        PageRules.defaultPayId = 72;
        // The entries vary on purpose: plain names, a shutdown text under 70, a version range
        // under 72, an empty object under 82 and a null under a non-numeric key. load still
        // returns true.
        JSONObject config = new JSONObject("{\"31\":{\"name\":\"移动短信\"},\"69\":{\"name\":\"QQ\"},"
                + "\"70\":{\"name\":\"网银\",\"shutdown\":\"维护\"},\"72\":{\"name\":\"移动卡\",\"sdk_version\":\"3-5\"},"
                + "\"82\":{},\"x\":null}");
        assertTrue(new PayTypeList().load(config));
        // the carriers' SMS pay types are only for the device's own carrier (this one has none)
        assertNull(PayTypeList.getPayType(31));
        // Entry 82 is not listed either.
        assertNull(PayTypeList.getPayType(82));
        // The short name comes from local texts, not from the server's name "QQ".
        assertEquals("QQ钱包", PayTypeList.getPayType(69).detail.shortName);
        // A shutdown field marks the type disabled.
        assertTrue(PayTypeList.getPayType(70).isDisabled());
        // findById takes the id as a string, and here returns the same entry that getPayType(72)
        // would.
        PayType card = PayTypeList.findById("72");
        assertEquals("充值卡充值", card.detail.pageTitle);
        assertEquals("https://m.pay-service.example/help/yidongka.html", card.detail.instructionLink);
        // the default pay type takes the texts of entry -1
        assertEquals("客服电话：400-000-0000", card.detail.telephone);
        // A type that is not the default gets no telephone text.
        assertNull(PayTypeList.getPayType(69).detail.telephone);
    }

    /** What the game's PayCallback heard. */
    private static class Heard implements PayCallback {
        /**
         * Each result is kept as "result code msg", so a test compares whole strings.
         */
        final List<String> results = new ArrayList<String>();
        final List<String> delivered = new ArrayList<String>();

        @Override
        public void onPayResult(boolean result, int resultCode, String msg, RechargeOrder order) {
            results.add(result + " " + resultCode + " " + msg);
        }

        @Override
        public boolean notifyDeliverGoods(boolean result, RechargeOrder order) {
            // Relies on RechargeOrder's toString, so the assertions fix its format.
            delivered.add(result + " " + order);
            return true;
        }
    }

    /**
     * Checks up to 200 times, idling the main looper and sleeping 25 ms between checks, about 5
     * seconds in all. The assignment in the loop condition keeps the last check's value, so the
     * final assert does not call the supplier again.
     */
    private static void await(BooleanSupplier until) throws InterruptedException {
        boolean done = false;
        for (int i = 0; i < 200 && !(done = until.getAsBoolean()); i++) {
            // Answers from the network are posted to the main thread, and they run only when the
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done);
    }

    /**
     * A null appId leaves the app id unset, which the fetch test uses to make the config request
     * fail.
     */
    private static void settings(Integer appId, int payDefault) {
        RechargeSettings.RechargeSettingsBuilder builder = new RechargeSettings.RechargeSettingsBuilder().setPayType(payDefault);
        if (appId != null) {
            builder.setAppId(appId);
        }
        builder.build();
    }

    /**
     * Sets the shared Order's uid and order id. A null is stored in the map as null.
     */
    private static void order(String uid, String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("order", orderId);
        Order.getInstance().setParams(params);
    }

    @Test
    public void outerConfigLoadsPayTypesIconsAndDefaultPayId() throws Exception {
        settings(1234, 7);
        order("u20009", null);
        RechargeSdk sdk = new RechargeSdk(context(), new Heard());
        // A config passed in directly is loaded without a fetch. The settings' default pay type 7
        // becomes PageRules.defaultPayId.
        sdk.setRechargeConfig(new JSONObject("{\"7\":{\"name\":\"微信\",\"sdk_rank\":1},"
                + "\"69\":{\"name\":\"QQ\",\"sdk_rank\":2,\"sdk_version\":\"4-9\"},"
                + "\"72\":{\"name\":\"移动卡\",\"sdk_rank\":3},\"75\":{\"name\":\"骏卡\",\"sdk_rank\":3}}"));
        assertEquals(7, PageRules.defaultPayId);
        assertEquals("微信", PayTypeList.getPayType(7).detail.shortName);
        assertEquals("骏卡", PayTypeList.getPayType(75).detail.shortName);
        // one icon per rank; version 3 is outside the QQ icon's range
        assertEquals(3, PayIconList.updateIcons("5").size());
        // For "3", the 4-9 range shuts the rank-2 entry out, leaving two icons.
        assertEquals(2, PayIconList.updateIcons("3").size());
    }

    @Test
    public void fetchedConfigOpensTheRechargeScreenOrReportsFailure() throws Exception {
        Heard heard = new Heard();
        // With no app id, the fetch below fails and the callback gets code 3008.
        settings(null, 0);
        RechargeSdk sdk = new RechargeSdk(context(), heard);
        sdk.fetchRechargeConfig(RuntimeEnvironment.getApplication());
        await(() -> !heard.results.isEmpty());
        assertEquals("false 3008 获取充值配置失败，请稍后重试", heard.results.get(0));
        // Launch history becomes ready even after the failed fetch.
        assertTrue(LaunchHistory.isReady());

        settings(1234, 0);
        // With an app id set, a successful fetch starts RechargeActivity from the activity passed
        // in.
        Activity game = Robolectric.setupActivity(Activity.class);
        sdk.fetchRechargeConfig(game);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the array keeps
        // the one found for the assertions.
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(RechargeActivity.class.getName(), started[0].getComponent().getClassName());
        // The started intent carries the default pay id under "dId".
        assertEquals(67, started[0].getIntExtra("dId", 0));
        assertEquals("支付宝", PayTypeList.getPayType(64).detail.shortName);
        // A successful fetch adds no result, so the list still holds only the earlier failure.
        assertEquals(1, heard.results.size());
    }

    @Test
    public void pendingCheckDeliversTheOrdersTheServiceKnowsAsPaid() throws Exception {
        Heard heard = new Heard();
        settings(1234, 0);
        order("u20001", null);
        // Two orders are paid at the service. Only r9001 is both paid and this player's.
        RechargeService.markPaid("r9001");
        RechargeService.markPaid("r9003");
        RechargeSdk sdk = new RechargeSdk(context(), heard);
        // Loading a config, even an empty one, starts the pending-order check that leads to
        // notifyDeliverGoods.
        sdk.setRechargeConfig(new JSONObject("{}"));
        await(() -> !heard.delivered.isEmpty());
        // The extra wait and idle give any second delivery time to arrive, so it would show up in
        // the comparison.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // r9002 is unpaid and r9003 is another account's
        assertEquals("[true RechargeOrder[orderId=r9001, money=6, subject=60元宝]]", heard.delivered.toString());

        // delivered orders are not handed on again
        Thread.sleep(300);
        // A second load runs the check again. The count staying at 1 shows that the delivered
        // order is not handed on again.
        sdk.setRechargeConfig(new JSONObject("{}"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.delivered.size());
    }

    /**
     * Submits an OrderRequest through IdentityVerifier from a new activity and waits for its
     * callback. Each call returns a fresh list whose entry reads "ok code msg data".
     */
    private static List<String> verify(String money, String uid, String orderId) throws InterruptedException {
        RequestParams params = new RequestParams();
        params.put("money", money);
        params.put("uid", uid);
        params.put("order", orderId);
        List<String> results = new ArrayList<String>();
        new IdentityVerifier<JSONObject>(Robolectric.setupActivity(Activity.class),
                new OrderRequest(params), (ok, code, msg, data) -> results.add(ok + " " + code + " " + msg + " " + data))
                .startVerify("提交中");
        await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void identityVerifierAroundAnOrderRequest() throws Exception {
        context();
        // With no uid or order id set, the service chooses the account.
        order(null, null);
        List<String> results = verify("6", null, null);
        // The message argument shows the whole line if the check fails. On success, the data is
        // the service's JSON answer.
        assertTrue(results.get(0), results.get(0).startsWith("true 0 null {\"order\":"));
        // the account the service named is kept
        String uid = Order.getInstance().getUid();
        assertTrue(uid.startsWith("u"));
        // A money value of "0" is refused with 3009 before any order is made.
        assertEquals("[false 3009 充值金额错误 null]", verify("0", uid, null).toString());
        // r9002 is already known to the service, so it counts as resubmitted.
        assertEquals("[false 5006 订单已提交，请勿重复提交 null]", verify("6", uid, "r9002").toString());
        // an order for another account than the player's is refused, once
        assertEquals("[false 5002 充值帐号与登录帐号不符 null]", verify("6", "u3", null).toString());
    }

    @Test
    public void aCaptchaAskedForAgainAfterTheRightOneEndsTheOrder() throws Exception {
        context();
        // the player passes the captcha as u20001, while the order names u30002, whom the service watches and no other test verifies
        order("u20001", null);
        RequestParams params = new RequestParams();
        params.put("money", "6");
        params.put("uid", "u30002");
        List<String> results = new ArrayList<String>();
        new IdentityVerifier<JSONObject>(Robolectric.setupActivity(Activity.class),
                new OrderRequest(params), (ok, code, msg, data) -> results.add(ok + " " + code + " " + msg + " " + data))
                .startVerify("提交中");
        // The service answers this order with a captcha request, which shows as FtnnIDCodeDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof FtnnIDCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits for the image to load, so that lastCaptcha returns the code for this dialog.
        await(() -> ((ImageView) dialog.findViewById(ResourceHelper.getId("id_code"))).getDrawable() != null);
        ((EditText) dialog.findViewById(ResourceHelper.getId("id_edittext"))).setText(RechargeService.lastCaptcha());
        dialog.findViewById(ResourceHelper.getId("id_ok")).performClick();
        await(() -> !results.isEmpty());
        // Even with the right code, the order ends with 3009 and goes no further.
        assertEquals("[false 3009 请输入验证码 null]", results.toString());
    }
}
