/*
 * Tests RechargeActivity end to end under Robolectric. open() builds settings and a PayCallback
 * that appends to calls, starts the payment from a game activity, and builds RechargeActivity from
 * the intent that was started. Tests then pick a pay type in the grid, press goto_pay, and wait
 * for what reached the callback. Answers come from the service StandInServer starts and from
 * PayTask, whose markPaid decides whether an order counts as paid. PaymentStore is shared, so its
 * saved page is reset before each test.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.model.CardItem;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.FtnnSmsDialog;
import cn.m4399.recharge.util.ResourceHelper;
import standin.RechargeService;
import standin.StandInServer;

/** The recharge screen, from the game's RechargeSdk.startPay through the pay channels to the PayCallback. */
@RunWith(RobolectricTestRunner.class)
public class RechargeScreenTest {
    /** What reached the game: "onPayResult ok code order" and "deliver ok order" lines. */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Runs once for the class, so every order and captcha request below has a server to reach.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void noPaymentUnderway() {
        // PaymentStore outlives each test, so a page saved by one test would otherwise count as a
        // payment underway in the next.
        PaymentStore.getInstance().setSavedPageId(-1);
    }

    private RechargeActivity open(String orderId, String money, String uid) {
        // the game's activity
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every open rebuilds the shared settings with the same app id, key and portrait
        // orientation.
        new RechargeSettings.RechargeSettingsBuilder().setAppId(1001).setAppKey("demo-key")
                .setScale(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build();
        RechargeSdk sdk = new RechargeSdk(game, new PayCallback() {
            @Override
            public void onPayResult(boolean result, int resultCode, String msg, RechargeOrder order) {
                // The order prints through RechargeOrder's toString, which order(...) below builds
                // the same way.
                calls.add("onPayResult " + result + " " + resultCode + " " + order);
            }

            @Override
            public boolean notifyDeliverGoods(boolean result, RechargeOrder order) {
                calls.add("deliver " + result + " " + order);
                // Hands the delivery result back unchanged.
                return result;
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", orderId);
        params.put("uid", uid);
        params.put("money", money);
        params.put("subject", "60元宝");
        sdk.startPay(game, params);
        // The screen is built from the started intent, so it gets the extras that startPay put
        // there.
        return Robolectric.buildActivity(RechargeActivity.class, nextStarted(game)).setup().get();
    }

    /** Opens the screen and the page of the pay type named on the main page. */
    private RechargeActivity openPage(String orderId, String money, String uid, String payType) {
        RechargeActivity activity = open(orderId, money, uid);
        // Picks the pay type by its shown text, then idles so the page's fragment is in place
        // before the test goes on.
        click((ViewGroup) view(activity, "payment_gridview"), payType);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, and waitFor checks the condition
        // once more at the end. The array keeps the intent once found so that last check passes.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Installs QQ with its handler of mqqapi:// links. */
    public static void installQq(Activity activity) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        packages.installPackage(qq);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = qq.packageName;
        handler.activityInfo.name = "com.tencent.mobileqq.PayActivity";
        packages.addResolveInfoForIntent(new Intent().setData(Uri.parse("mqqapi://")), handler);
    }

    private static String order(String id, String money) {
        // For example, order("g101", "6") gives "RechargeOrder[orderId=g101, money=6,
        // subject=60元宝]".
        return "RechargeOrder[orderId=" + id + ", money=" + money + ", subject=60元宝]";
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks up to 400 times, 20 ms apart, about 8 seconds. An interrupt is rethrown
        // unchecked, so callers need no throws clause.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View view(Activity activity, String id) {
        // Idles first so that pending clicks and fragment changes are done before the lookup. Ids
        // are found by name through ResourceHelper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(ResourceHelper.getId(id));
    }

    public static void click(ViewGroup list, String text) {
        // Every child is taken to be a TextView and matched on its exact text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The missing text is named in the failure.
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void mainPageListsThePayTypesAndTheChosenOnePaysThroughItsChannel() {
        RechargeActivity activity = open("g101", "6", "u20001");
        ViewGroup list = (ViewGroup) view(activity, "payment_gridview");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Five pay types, in grid order.
        assertEquals("[支付宝, QQ钱包, 网银, 移动充值卡, 财付通]", names.toString());

        click(list, "支付宝");
        // The money area shows the order's amount followed by 元.
        assertEquals("6元", ((TextView) view(activity, "money_area")).getText().toString());
        view(activity, "goto_pay").performClick();
        // PayTask answers "user cancelled" for an order nobody paid
        waitFor(() -> !calls.isEmpty());
        assertEquals("onPayResult false 6001 " + order("g101", "6"), calls.get(0));
        // A reported result also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayPaidReportsSuccessAndDeliversTheGoods() {
        // Marked paid before the screen opens, so PayTask answers success for g102.
        PayTask.markPaid("g102");
        RechargeActivity activity = openPage("g102", "6", "u20001", "支付宝");
        view(activity, "goto_pay").performClick();
        // Two calls, in order: a 9000 result, then the delivery.
        waitFor(() -> calls.size() == 2);
        assertEquals("[onPayResult true 9000 " + order("g102", "6") + ", deliver true " + order("g102", "6") + "]", calls.toString());
    }

    @Test
    public void qqWalletAsksToInstallQqOrSubmitsTheOrderToQq() {
        RechargeActivity activity = openPage("g103", "6", "u20001", "QQ钱包");
        view(activity, "goto_pay").performClick();
        // Without QQ, pressing pay only shows a toast.
        assertEquals("请先安装手机QQ", ShadowToast.getTextOfLatestToast());

        installQq(activity);
        view(activity, "goto_pay").performClick();
        // Once a handler is registered, the same press starts an mqqapi link that carries the
        // order id.
        assertEquals("mqqapi://forward/pay?order=g103", nextStarted(activity).getDataString());
    }

    @Test
    public void qqWalletReportsARepeatedOrderAsRejected() {
        // r9001 is an order the service already has
        RechargeActivity activity = openPage("r9001", "6", "u20001", "QQ钱包");
        installQq(activity);
        view(activity, "goto_pay").performClick();
        waitFor(() -> !calls.isEmpty());
        // The service rejects the order with 5006, so QQ is never opened.
        assertEquals("onPayResult false 5006 " + order("r9001", "6"), calls.get(0));
    }

    @Test
    public void webPaymentMapsTheResultPagesAnswer() {
        RechargeActivity web = openPage("g104", "6", "u20001", "财付通");
        view(web, "goto_pay").performClick();
        waitFor(() -> !calls.isEmpty());
        // The web result page's answer becomes a failure with code 0.
        assertEquals("onPayResult false 0 " + order("g104", "6"), calls.get(0));
    }

    @Test
    public void bankPaymentPaidOnTheWebIsConfirmedByTheService() throws Exception {
        RechargeActivity bank = openPage("g105", "6", "u20001", "网银");
        view(bank, "goto_pay").performClick();
        // the service has the order before the main thread goes on to the pay page: pay it there
        Thread.sleep(2000);
        RechargeService.markPaid("g105");
        // paid on the web: the inquiry page asks the service, which confirms it
        waitFor(() -> calls.size() == 2);
        assertEquals("[onPayResult true 9000 " + order("g105", "6") + ", deliver true " + order("g105", "6") + "]", calls.toString());
    }

    @Test
    public void cardPageListsTheFittingCardsAndChecksTheCardBeforeSubmitting() {
        RechargeActivity activity = openPage("g106", "10", "u20001", "移动充值卡");
        // For 10 yuan, two cards fit, and 骏卡 is the second.
        GridView cards = (GridView) view(activity, "card_type_gridview");
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("骏卡", ((CardItem) cards.getAdapter().getItem(1)).name);
        // The first press comes before the card fields are looked up.
        view(activity, "goto_pay").performClick();

        EditText serial = (EditText) view(activity, "serial");
        EditText password = (EditText) view(activity, "passwd");
        // Empty fields are caught first, each rule reports by toast, and nothing reaches the
        // callback.
        view(activity, "goto_pay").performClick();
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        // A 3-digit serial breaks the 16-digit card-number rule, even though the password is
        // valid.
        serial.setText("123");
        password.setText("1234567890123456");
        view(activity, "goto_pay").performClick();
        assertEquals("移动充值卡卡号应为16位", ShadowToast.getTextOfLatestToast());
        // With a valid serial, the short password is what is reported.
        password.setText("123");
        serial.setText("1234567890123456");
        view(activity, "goto_pay").performClick();
        assertEquals("移动充值卡密码应为16位", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        // With both at 16 digits, the card is submitted, and the answer maps to failure with code
        // 0.
        password.setText("6543210987654321");
        view(activity, "goto_pay").performClick();
        waitFor(() -> !calls.isEmpty());
        assertEquals("onPayResult false 0 " + order("g106", "10"), calls.get(0));
    }

    @Test
    public void leavingBeforePayingReportsTheCancelOrOffersToGoOnWithThePayment() {
        RechargeActivity activity = open("g107", "6", "u20001");
        // With no payment underway, cancel closes at once and reports both a 6001 result and a
        // failed delivery.
        view(activity, "sdk_cancel").performClick();
        assertTrue(activity.isFinishing());
        assertEquals("[onPayResult false 6001 " + order("g107", "6") + ", deliver false " + order("g107", "6") + "]",
                calls.toString());

        calls.clear();
        RechargeActivity qq = openPage("g108", "6", "u20001", "QQ钱包");
        installQq(qq);
        view(qq, "goto_pay").performClick();
        // Takes the QQ intent off the queue. By now the payment is underway, so cancel no longer
        // closes the screen.
        nextStarted(qq);
        view(qq, "sdk_cancel").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FtnnSmsDialog);
        assertTrue(dialog.isShowing());
        // Continue keeps the screen open on the QQ Wallet page (payId 69) and sends nothing to the
        // game.
        dialog.findViewById(ResourceHelper.getId("m4399_id_inquiry_btn_continue")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qq.isFinishing());
        assertTrue(calls.isEmpty());
        assertEquals(69, qq.getCurrentPageId());
        assertEquals(69, qq.getFragmentManager().findFragmentById(ResourceHelper.getId("frag_content")).getArguments().getInt("payId"));
    }

    @Test
    public void theHotlineOpensTheDialerOnceTheUserConfirms() {
        RechargeActivity activity = openPage("g110", "6", "u20001", "支付宝");
        TextView hotline = (TextView) view(activity, "sdk_telephone");
        // The hotline asks for confirmation first. call_now then starts ACTION_DIAL with the
        // number shown.
        hotline.performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("call_now")).performClick();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + hotline.getText(), dial.getDataString());
    }

    @Test
    public void unusualRequestAsksForTheCaptchaAndGoesOnAfterTheRightOne() {
        // u30001 is an account the service watches
        RechargeActivity activity = openPage("g109", "6", "u30001", "支付宝");
        view(activity, "goto_pay").performClick();
        // Paying for the watched account brings up the captcha dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FtnnIDCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(ResourceHelper.getId("id_code"));
        // Waits for the image to load, so that lastCaptcha matches the image in this dialog.
        waitFor(() -> image.getDrawable() != null);

        EditText input = (EditText) dialog.findViewById(ResourceHelper.getId("id_edittext"));
        input.setText("wrong");
        dialog.findViewById(ResourceHelper.getId("id_ok")).performClick();
        // A wrong code clears the field and keeps the dialog open, and no callback is made.
        waitFor(() -> input.getText().length() == 0);
        assertTrue(calls.isEmpty());

        // The right code closes the dialog and lets the order go on.
        input.setText(RechargeService.lastCaptcha());
        dialog.findViewById(ResourceHelper.getId("id_ok")).performClick();
        // the order goes on to Alipay, where nobody pays
        waitFor(() -> !calls.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals("onPayResult false 6001 " + order("g109", "6"), calls.get(0));
    }
}
