package lib.core.libpay4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeScreenTest;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.FileUtil;
import cn.m4399.recharge.util.ResourceHelper;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.example.Start;
import rentebex.handler.DebugHandler;
import rentebex.handler.PayHandler;
import rentebex.listeners.PayListener;
import rentebex.utils.ZLog;
import standin.RechargeService;
import standin.StandInServer;

/** The game's KengSDK.pay through SDKPay and the operate centre to the recharge screen, and the result back. */
@RunWith(RobolectricTestRunner.class)
public class SDKPayTest {
    /** What the game's PayListener heard. */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The recharge screen's intent. It is kept across calls so the started-activity queue is
     * drained only once, and it is set back to null before any pay that should open a new screen.
     */
    private Intent recharge;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Polls up to 500 times at 20 ms each, about 10 s in all. Each round sleeps for background
     * threads and also advances the paused main looper by 20 ms so posted callbacks run. It fails
     * the test if the condition is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the game, the stand-ins reading stubs/data with the named file replaced (when one is named). */
    private Activity startGame(String name, String content) throws Exception {
        if (name != null) {
            File data = Files.createTempDirectory("standin").toFile();
            for (File file : new File("stubs/data").listFiles()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
            // Without CREATE this needs the named file to exist among the copies, or
            // NoSuchFileException is thrown, so name must be a file of stubs/data.
            Files.write(new File(data, name).toPath(), content.getBytes("UTF-8"), StandardOpenOption.TRUNCATE_EXISTING);
            System.setProperty("standin.data", data.getPath());
        }
        Activity game = Start.launch();
        KengSDKEvents.setPayListener(new PayListener() {
            @Override
            public void onPostPay(Boolean isSuccess, int id) {
                heard.add("pay " + isSuccess + " " + id);
            }

            @Override
            public void onPostQuery(Boolean isSuccess, int id) {
            }

            @Override
            public void onPostError(int code, String msg) {
                heard.add("error " + code);
            }
        });
        return game;
    }

    /** Pays for pid and opens the recharge screen that the pay call started. */
    private RechargeActivity pay(Activity game, int pid) throws Exception {
        // the recharge service knows the game by the client id of the online config that the game's start asked for
        waitFor(() -> RechargeSettings.getInstance().getAppId() != null);
        KengSDK.getInstance().pay(pid);
        waitFor(() -> rechargeStarted(game) != null);
        // setup() runs the screen with the intent the game started, so it gets whatever the pay
        // call put into it.
        return Robolectric.buildActivity(RechargeActivity.class, rechargeStarted(game)).setup().get();
    }

    /** The recharge screen's intent among those the game started (kept once found). */
    private Intent rechargeStarted(Activity game) {
        // Takes intents off the queue until the recharge screen's turns up. Other intents are
        // dropped, and once the intent is found the queue is no longer read.
        for (Intent next; recharge == null && (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(RechargeActivity.class.getName())) {
                recharge = next;
            }
        }
        return recharge;
    }

    /** Chooses the named pay type on the recharge screen and returns the amount its page shows. */
    private static String choose(RechargeActivity screen, String payType) {
        // The grid needs its items before the click, and the page for the chosen type must be
        // drawn before the amount is read.
        shadowOf(Looper.getMainLooper()).idle();
        RechargeScreenTest.click((ViewGroup) screen.findViewById(ResourceHelper.getId("payment_gridview")), payType);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(ResourceHelper.getId("money_area"))).getText().toString();
    }

    /** The game ends and starts again. */
    private Activity restart() throws Exception {
        KengSDK.getInstance().onDestroy();
        // The new game starts its own recharge screen, which has to be found anew.
        recharge = null;
        return startGame(null, null);
    }

    private static void click(Activity screen, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(ResourceHelper.getId(id)).performClick();
    }

    @After
    public void data() {
        // startGame sets the property only when it replaces a file; clearing it here puts the next
        // test back on stubs/data.
        System.clearProperty("standin.data");
    }

    @Test
    public void payChargesTheProductOnTheRechargeScreenAndTellsTheGame() throws Exception {
        // this device's recharge account has an earlier order for 300钻石 (pay code 2), which the billing
        // service now reports paid
        FileUtil.writeFile(FileUtil.getCacheFile(RuntimeEnvironment.getApplication(), ".ftnncuid"), "u20001");
        Activity game = startGame(null, null);
        RequestParams earlier = new RequestParams();
        earlier.put("order", "r7001");
        earlier.put("uid", "u20001");
        earlier.put("money", "30");
        earlier.put("subject", "300钻石");
        final boolean[] ordered = new boolean[1];
        new HttpRequest().post("https://m.pay-service.example/pay/sdk_pay_order.php", earlier, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ordered[0] = true;
            }
        });
        // The order has to be stored before markPaid can find it.
        waitFor(() -> ordered[0]);
        RechargeService.markPaid("r7001");

        // 60钻石 costs 6.00: the screen charges 6 yuan through Alipay, which answers not paid, so the game hears
        // failure and the error; the earlier order is delivered as what it bought
        RechargeActivity screen = pay(game, 1);
        assertEquals("6元", choose(screen, "支付宝"));
        click(screen, "goto_pay");
        waitFor(() -> heard.size() == 3);
        // The three callbacks come from different paths in no fixed order, so the list is sorted
        // before it is compared.
        Collections.sort(heard);
        assertEquals("[error 404, pay false 1, pay true 2]", heard.toString());
        assertTrue(screen.isFinishing());

        // an unknown product charges nothing
        recharge = null;
        KengSDK.getInstance().pay(99);
        // An unknown pid is only logged as an error and no screen starts.
        assertTrue(ZLog.errors.contains("计费点信息获取失败，暂无法支付！"));
        assertNull(rechargeStarted(game));

        // the game's end reaches the operate centre
        SingleOperateCenter center = SingleOperateCenter.getInstance();
        KengSDK.getInstance().onDestroy();
        // After onDestroy, getInstance builds a new operate centre.
        assertNotSame(center, SingleOperateCenter.getInstance());
    }

    @Test
    public void aPriceWithJiaoIsChargedInFull() throws Exception {
        // 60钻石 costs 6.50: the product list comes again, as in a new process
        String products = new String(Files.readAllBytes(new File("stubs/data/getAppProductList.json").toPath()), "UTF-8");
        Activity game = startGame("getAppProductList.json", products.replace("\"6.00\"", "\"6.50\""));
        PayCodeConfig kept = PayHandler.getInstance().payCodes;
        // An empty config makes the wait below hold until the product list with 6.50 has been
        // fetched again. The old config goes back in the finally block because PayHandler outlives
        // the test.
        PayHandler.getInstance().payCodes = new PayCodeConfig();
        try {
            waitFor(() -> PayHandler.getInstance().payCodes.getProductData(1) != null);
            assertEquals("6.5元", choose(pay(game, 1), "支付宝"));
        } finally {
            PayHandler.getInstance().payCodes = kept;
        }
    }

    @Test
    public void gameHearsFailureWhenTheRechargeServiceRefusesAGameWithoutOnlineConfig() throws Exception {
        Activity game = startGame("game_config.json", "{}");
        KengSDK.getInstance().pay(1);
        waitFor(() -> heard.size() == 2);
        // Not sorted: on this path the failure always comes before the error.
        assertEquals("[pay false 1, error 404]", heard.toString());
        assertNull(rechargeStarted(game));
    }

    @Test
    public void testPayModeOfTheDebugPanelChargesOneYuan() throws Exception {
        Activity game = startGame(null, null);
        DebugHandler.showDebugTools();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The button toggles test pay mode. Pressing it again in the finally block turns the mode
        // off for later tests, since the handler's state outlives this test.
        panel.findViewById(R.id.pay_btntest).performClick();
        try {
            assertEquals("1元", choose(pay(game, 1), "支付宝"));
        } finally {
            panel.findViewById(R.id.pay_btntest).performClick();
        }
    }

    @Test
    public void aPaidOrderIsDeliveredOnceAndAnOrderPaidLaterAsWhatItBought() throws Exception {
        FileUtil.writeFile(FileUtil.getCacheFile(RuntimeEnvironment.getApplication(), ".ftnncuid"), "u20005");
        // 300钻石 paid on the bank's page: the service takes the order before the main thread goes on to the page
        RechargeActivity screen = pay(startGame(null, null), 2);
        choose(screen, "网银");
        String before = RechargeService.lastOrder();
        click(screen, "goto_pay");
        // Waits without running the main looper, so the service records the new order before the
        // main thread goes on to the bank page.
        for (int i = 0; i < 500 && Objects.equals(before, RechargeService.lastOrder()); i++) {
            Thread.sleep(20);
        }
        RechargeService.markPaid(RechargeService.lastOrder());
        waitFor(() -> heard.size() == 1);

        // the next start: 60钻石, unpaid on the bank's page, paid after that
        screen = pay(restart(), 1);
        choose(screen, "网银");
        click(screen, "goto_pay");
        // One entry from the first start, plus the failure and the error from this unpaid order.
        waitFor(() -> heard.size() >= 3);
        RechargeService.markPaid(RechargeService.lastOrder());

        // the start after that hands over the later order as 60钻石, and the delivered one not again
        pay(restart(), 2);
        waitFor(() -> heard.size() >= 4);
        // Gives a second delivery of order 2 time to arrive, so the exact list below shows it came
        // only once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[pay true 2, pay false 1, error 404, pay true 1]", heard.toString());
    }

    @Test
    public void cardTypesSharingARankShowUnderTheNameOfTheFirst() throws Exception {
        // 骏卡 listed before 移动充值卡, both open
        String config = new String(Files.readAllBytes(new File("stubs/data/recharge_config.json").toPath()), "UTF-8");
        // The text from key "72" up to key "75" is cut out and put back just before key "82".
        String mobile = config.substring(config.indexOf("  \"72\""), config.indexOf("  \"75\""));
        RechargeActivity screen = pay(startGame("recharge_config.json", config.replace(mobile, "").replace("  \"82\"", mobile + "  \"82\"")), 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup types = (ViewGroup) screen.findViewById(ResourceHelper.getId("payment_gridview"));
        // The fourth grid item carries the name of the first card type of its rank.
        assertEquals("骏卡", ((TextView) types.getChildAt(3)).getText().toString());
    }

    @Test
    public void leavingAPaymentUnderwayAsksNothingOnTheNextOrder() throws Exception {
        Activity game = startGame(null, null);
        RechargeScreenTest.installQq(game);
        RechargeActivity screen = pay(game, 1);
        choose(screen, "QQ钱包");
        click(screen, "goto_pay");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // 关闭 while QQ pays: asked whether to go on; 退出
        click(screen, "sdk_cancel");
        // In the inquiry dialog, this button is 退出.
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("m4399_id_inquiry_btn_cancel")).performClick();
        waitFor(() -> heard.size() == 2);

        recharge = null;
        RechargeActivity next = pay(game, 1);
        // After the earlier payment was left, cancel finishes the new screen at once with no
        // dialog.
        click(next, "sdk_cancel");
        assertTrue(next.isFinishing());
    }

    @Test
    public void theChosenCardTypeShowsAsSelected() throws Exception {
        RechargeActivity screen = pay(startGame(null, null), 2);
        choose(screen, "移动充值卡");
        ViewGroup cards = (ViewGroup) screen.findViewById(ResourceHelper.getId("card_type_gridview"));
        int button = ResourceHelper.getId("rmd_item");
        // The first card type is selected when the page opens.
        assertTrue(cards.getChildAt(0).findViewById(button).isSelected());
        cards.getChildAt(1).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after the looper has run, so the checks read the grid as it stands after
        // the click.
        cards = (ViewGroup) screen.findViewById(ResourceHelper.getId("card_type_gridview"));
        assertFalse(cards.getChildAt(0).findViewById(button).isSelected());
        assertTrue(cards.getChildAt(1).findViewById(button).isSelected());
    }
}
