/*
 * Drives payment against the test server. A TestPay module is registered by name in PayConfig's
 * class map and loaded with PayFactory.initPay, so KengSDK.pay reaches it, and each order it makes
 * is sent to the server through PayApiHandler. startGame builds the game, waits for the product
 * list, clears the default pay module and installs a PayListener that writes every callback into
 * heard. restore puts the module back and drops the testpay mapping. Tests mark orders paid on the
 * server, call the module's listener themselves and check what the game hears, which toasts appear
 * and how the rows of the exchange list change.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.example.GameActivity;
import rentebex.factorys.PayFactory;
import rentebex.handler.DebugHandler;
import rentebex.handler.PayApiHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PayApiListener;
import rentebex.listeners.PayListener;
import rentebex.modules.BasePay;
import standin.StandInServer;

/** Paying: the pay module's orders, their verification, the game's pay listener and the order-exchange list. */
@RunWith(RobolectricTestRunner.class)
public class PayOrdersTest {

    /** A pay module as the SDK loads them (named in kengpaysdkv2.config, made by PayFactory): it records each order. */
    public static class TestPay extends BasePay {
        /**
         * Set by onInit; tests call it directly to act as the payment channel reporting a result.
         */
        PayListener listener;
        /**
         * The order from the latest pay call, overwritten each time.
         */
        String orderId;
        /**
         * Stays null until the server answers the latest record request, and payWith resets it
         * before paying so that its wait sees the new reply. Success and error both store the
         * code, so a wait on it ends either way.
         */
        Integer replyCode;

        @Override
        public void onInit(PayListener listener) {
            this.listener = listener;
        }

        @Override
        public void pay(int payId) {
            orderId = PayOrderIDHandler.getOrderID();
            // Sends the new order to the server; the reply code, 0 on success, is kept for the
            // tests' waits.
            PayApiHandler.client(orderId, payId, 0, true, new PayApiListener() {
                @Override
                public void onCallBack(int code, String msg) {
                    replyCode = code;
                }

                @Override
                public void onError(int code, String msg) {
                    replyCode = code;
                }
            });
        }
    }

    /** What the game's PayListener heard. */
    private final List<String> heard = new ArrayList<String>();
    private Activity game;
    /**
     * The default pay module at setup, put back in restore because startGame clears it.
     */
    private BasePay defaultPay;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits until the server's product list has arrived, which the pay and list tests rely on
        // for product data such as names.
        await(() -> PayHandler.getInstance().payCodes.getProductData(1) != null);
        defaultPay = PayFactory.getDefaultPay();
        // With no default module, pay shows the closed-channel dialog until a test loads TestPay.
        setStatic(PayFactory.class, "_defaultBasePay", null);
        KengSDKEvents.setPayListener(new PayListener() {
            @Override
            public void onPostPay(Boolean isSuccess, int id) {
                heard.add("pay " + isSuccess + " " + id);
            }

            @Override
            public void onPostQuery(Boolean isSuccess, int id) {
                heard.add("query " + isSuccess + " " + id);
            }

            @Override
            public void onPostError(int code, String msg) {
                heard.add("error " + code + " " + msg);
            }
        });
    }

    @After
    public void restore() throws Exception {
        // The class-name map is static, so without the removal the testpay entry would remain for
        // later tests in the same process.
        setStatic(PayFactory.class, "_defaultBasePay", defaultPay);
        payClassNames().remove("testpay");
    }

    @Test
    public void payOpensTheChannelTheModuleOrTheWaitingOrders() throws Exception {
        // With no module loaded, pay answers with a dialog instead of an order.
        KengSDK.getInstance().pay(1);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("该游戏的支付通道已关闭或不可用。", msg.getText().toString());

        // With TestPay loaded, the first pay makes an order that is stored locally, and no
        // activity starts.
        TestPay pay = loadTestPay();
        KengSDK.getInstance().pay(1);
        assertNotNull(PayOrderIDHandler.getOrderIDDataAt(pay.orderId));
        assertNull(shadowOf(game).getNextStartedActivity());

        // A second pay while that order is still waiting makes no new order, so orderId stays the
        // first one, and it opens the order-exchange activity instead.
        String first = pay.orderId;
        KengSDK.getInstance().pay(1);
        assertEquals(first, pay.orderId);
        assertEquals(PayOrderIDExchangeActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aModuleRecordsItsOrderWithTheServer() throws Exception {
        TestPay pay = loadTestPay();
        KengSDK.getInstance().pay(1);
        // Right after pay the order is already stored locally with state 0, before the server has
        // replied.
        assertEquals(0, PayOrderIDHandler.getOrderIDDataAt(pay.orderId).state);
        await(() -> pay.replyCode != null);
        assertEquals(Integer.valueOf(0), pay.replyCode);
        // the server knows it, unpaid
        assertEquals(Integer.valueOf(402), verify(pay.orderId));
    }

    @Test
    public void ordersAndVerificationsShareOneQueue() throws Exception {
        TestPay pay = loadTestPay();
        String orderId = payWith(pay, 1);
        // Counted after the first order, so that the queue already exists; the next order and two
        // verifications must reuse it and leave the dispatcher count unchanged.
        long dispatchers = GameRun.volleyThreads();
        payWith(pay, 2);
        verify(orderId);
        verify(orderId);
        assertEquals(dispatchers, GameRun.volleyThreads());
    }

    @Test
    public void thePayResultReachesTheGameAfterVerification() throws Exception {
        TestPay pay = loadTestPay();
        KengSDK.getInstance().pay(2);
        await(() -> pay.replyCode != null);
        // The server now has the order as paid. The module's success reaches the game only after
        // the SDK has verified the order with the server, so heard is still empty right after the
        // call and fills once the reply is handled.
        StandInServer.markPaid(pay.orderId);
        pay.listener.onPostPay(true, 2);
        assertTrue(heard.isEmpty());
        await(() -> !heard.isEmpty());
        assertEquals("pay true 2", heard.get(0));

        // Query and error results are passed to the game at once, with no verification.
        pay.listener.onPostQuery(false, 2);
        pay.listener.onPostError(404, "不正常");
        assertEquals("query false 2", heard.get(1));
        assertEquals("error 404 不正常", heard.get(2));

        // no answer from the pay service: the game hears of a failed payment
        pay.replyCode = null;
        KengSDK.getInstance().pay(3);
        await(() -> pay.replyCode != null);
        // Points the pay API at a host under the reserved example domain, which gives no answer;
        // verification fails, and the module's success reaches the game as a failure.
        withPayApi("https://nowhere.paysdk.example/", () -> {
            pay.listener.onPostPay(true, 3);
            await(() -> heard.size() == 4);
        });
        assertEquals("pay false 3", heard.get(3));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theListExchangesPaidOrdersAndDropsUnknownOnes() throws Exception {
        KengSDK.getInstance().openPayOrderIDExchange();
        // With no stored orders, opening the exchange list starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        TestPay pay = loadTestPay();
        // paid, and already delivered through the module's pay result
        String delivered = payWith(pay, 1);
        // After verification this success marks the order as exchanged locally, with state 1,
        // which the last assertion checks.
        StandInServer.markPaid(delivered);
        pay.listener.onPostPay(true, 1);
        await(() -> heard.size() == 1);
        // known here only
        String unknown = PayOrderIDHandler.getOrderID();
        // Stored under pay id 2 with state 0, but never sent to the server.
        PayOrderIDHandler.pushOrderID(unknown, 2, 0);
        // paid
        StandInServer.markPaid(payWith(pay, 3));

        ListView rows = openList();
        assertEquals(3, rows.getChildCount());
        // Rows are newest first: row 0 holds the pay-3 order, row 1 the local-only order and row 2
        // the delivered pay-1 order. Exchanging row 0 verifies it and delivers pay 3 to the game.
        exchange(rows, 0);
        await(() -> heard.size() == 2);
        assertEquals("pay true 3", heard.get(1));
        assertEquals("已兑换", button(rows, 0).getText().toString());
        assertEquals("兑换", button(rows, 2).getText().toString());

        // The server does not know row 1's order, so the row is marked invalid and the order is
        // deleted locally.
        exchange(rows, 1);
        assertEquals("订单无效", button(rows, 1).getText().toString());
        assertEquals("订单无效！", ShadowToast.getTextOfLatestToast());
        assertNull(PayOrderIDHandler.getOrderIDDataAt(unknown));

        // Row 2 was already delivered, so exchanging it again is refused with a toast, the row
        // switches to exchanged and the local state stays 1.
        exchange(rows, 2);
        assertEquals("已兑换", button(rows, 2).getText().toString());
        assertEquals("订单已经完成兑换，无法二次发货！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PayOrderIDHandler.getOrderIDDataAt(delivered).state);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aRowBoundAgainShowsItsOrdersState() throws Exception {
        TestPay pay = loadTestPay();
        payWith(pay, 1);
        StandInServer.markPaid(payWith(pay, 3));
        ListView rows = openList();
        exchange(rows, 0);
        assertEquals("已兑换", button(rows, 0).getText().toString());

        // the exchanged row's view recycled for the waiting order, and the exchanged row bound anew
        Button waiting = rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.payorder_listview_button);
        // Reusing row 0's view for the waiting row must undo what the exchanged state changed: the
        // button is enabled again and has the green background.
        assertTrue(waiting.isEnabled());
        assertEquals(R.drawable.rentebex_alert_dialog_right_selector_green,
                shadowOf(waiting.getBackground()).getCreatedFromResId());
        // Bound with no view to reuse, the exchanged row still shows its state with a disabled
        // button.
        Button exchanged = rows.getAdapter().getView(0, null, rows).findViewById(R.id.payorder_listview_button);
        assertEquals("已兑换", exchanged.getText().toString());
        assertFalse(exchanged.isEnabled());
    }

    @Test
    public void theListToastsSignAndNetworkErrors() throws Exception {
        payWith(loadTestPay(), 1);
        ListView rows = openList();

        // The static signature key is replaced by another value so that the request's signature no
        // longer matches; the finally puts the original back even if the exchange throws.
        Field salt = Class.forName("rentebex.handler.ClientGetSignatureUtils").getField("SALT");
        salt.setAccessible(true);
        Object key = salt.get(null);
        salt.set(null, "another.key");
        try {
            exchange(rows, 0);
        } finally {
            salt.set(null, key);
        }
        assertEquals("订单签名异常！", ShadowToast.getTextOfLatestToast());

        // With the pay API unreachable, the exchange shows a network toast and the row keeps its
        // button text, so that it can be tried again.
        withPayApi("https://nowhere.paysdk.example/", () -> exchange(rows, 0));
        assertEquals("网络异常，无法兑换订单", ShadowToast.getTextOfLatestToast());
        assertEquals("兑换", button(rows, 0).getText().toString());
    }

    @Test
    public void ordersSurviveARestart() throws Exception {
        String orderId = payWith(loadTestPay(), 1);
        // a new process: the product list has to come again
        setStatic(PayHandler.class, "mPayHandler", null);
        RuntimeEnvironment.getApplication().onCreate();

        // The stored order is listed again once the product list has come back, and it now carries
        // the product name from that list.
        await(() -> PayOrderIDHandler.getOrderIDDataAt(orderId) != null);
        assertEquals("60钻石", PayOrderIDHandler.getWaitingOrderIDDatas().get(0).productName);
    }

    @Test
    public void debugPanelPaysAndSwitchesToTestPay() throws Exception {
        // Opens the debug panel directly, with no marker file or float button.
        DebugHandler.showDebugTools();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.pay_moni).performClick();
        Dialog moni = ShadowDialog.getLatestDialog();
        ((EditText) moni.findViewById(R.id.edit_msg)).setText("2");
        // Simulated pay reports success for the entered pay point straight to the game's listener,
        // with no server round trip, so heard is checked without a wait.
        moni.findViewById(R.id.btn_pos).performClick();
        assertEquals("pay true 2", heard.get(0));

        String orderId = payWith(loadTestPay(), 1);
        ListView rows = openList();
        // This button toggles test pay; the finally toggles it back, so later code runs with it
        // off, as the last assertion checks.
        panel.findViewById(R.id.pay_btntest).performClick();
        assertTrue(KengSDK.getInstance().isTestPay());
        try {
            // the order is gone meanwhile
            PayOrderIDHandler.errorOrderID(orderId);
            exchange(rows, 0);
            // With test pay on, exchanging a row whose order has been dropped locally ends in the
            // order-data error toast.
            assertEquals("订单数据异常！", ShadowToast.getTextOfLatestToast());
        } finally {
            panel.findViewById(R.id.pay_btntest).performClick();
        }
        assertFalse(KengSDK.getInstance().isTestPay());
    }

    /** The module pays for payId: returns the order once the server has recorded it. */
    private static String payWith(TestPay pay, int payId) throws Exception {
        pay.replyCode = null;
        KengSDK.getInstance().pay(payId);
        await(() -> pay.replyCode != null);
        return pay.orderId;
    }

    private ListView openList() throws Exception {
        KengSDK.getInstance().openPayOrderIDExchange();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the list activity is
        // built from the recorded intent, and the idle lets its rows be bound.
        Activity list = Robolectric.buildActivity(PayOrderIDExchangeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.payorder_listview);
    }

    private static Button button(ListView rows, int row) {
        // Reads the laid-out children, so the row must be on screen.
        return rows.getChildAt(row).findViewById(R.id.payorder_listview_button);
    }

    /** Taps a row's 兑换 and waits for the answer. */
    private static void exchange(ListView rows, int row) throws Exception {
        // Every exchange outcome, success or error, ends in a toast, so the wait looks for a rise
        // in the toast count rather than a given text; the final idle runs any row update posted
        // with it.
        int toasts = ShadowToast.shownToastCount();
        button(rows, row).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Integer verify(String orderId) throws Exception {
        // An array lets the anonymous listener set the result; errors are stored negated, which
        // keeps them apart from server codes such as 402.
        Integer[] code = new Integer[1];
        PayOrderIDHandler.verifyOrderID(orderId, new PayApiListener() {
            @Override
            public void onCallBack(int c, String msg) {
                code[0] = c;
            }

            @Override
            public void onError(int c, String msg) {
                code[0] = -c;
            }
        });
        await(() -> code[0] != null);
        return code[0];
    }

    private TestPay loadTestPay() throws Exception {
        // Maps the name testpay to TestPay so that initPay can build the module by name; the
        // module it builds becomes the default pay.
        payClassNames().put("testpay", TestPay.class.getName());
        PayFactory.initPay(new String[] {"testpay"});
        return (TestPay) PayFactory.getDefaultPay();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> payClassNames() throws Exception {
        Field field = PayConfig.class.getDeclaredField("mPayFullClassName");
        field.setAccessible(true);
        return (Map<String, String>) field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    interface Step {
        void run() throws Exception;
    }

    private static void withPayApi(String api, Step step) throws Exception {
        String was = PayApiHandler.API;
        // The public static API base is swapped for the step and restored in finally, even if the
        // step throws.
        PayApiHandler.API = api;
        try {
            step.run();
        } finally {
            PayApiHandler.API = was;
        }
    }

    /** Idles the main looper (where replies are delivered) until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s, before the assertion fails; unlike
        // GameRun.await, it sleeps before each idle.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
