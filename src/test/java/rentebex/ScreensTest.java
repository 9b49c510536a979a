/*
 * Drives the SDK's dialogs and screens from a started game and checks what its listeners, toasts,
 * views and web views end up with. Most tests call GameRun.start, open a screen through KengSDK,
 * act on its views by resource id, and then compare either a view's state or a list of listener
 * answers. Because a list is compared through its toString, the order in which callbacks arrive is
 * part of each assertion. Robolectric shadows fake the toasts, the web view client, the package
 * manager and the main looper, and the looper is run forward so that delayed steps take place.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rentebex.GameRun.await;
import static rentebex.GameRun.click;
import static rentebex.GameRun.dialog;
import static rentebex.GameRun.opened;
import static rentebex.GameRun.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rentebex.activitys.AlertDialog;
import rentebex.activitys.EditActivity;
import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.WebViewActivity;
import rentebex.activitys.web.ZJsObject;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.data.AnnouncementData;
import rentebex.example.GameActivity;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;

/** The SDK's dialogs and screens as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs once, before any test in the class, so every test talks to the same server.
     */
    @BeforeClass
    public static void server() {
        GameRun.server();
    }

    /** Each answer the exchange-code listener gets, in order. */
    private static ExchangeListener exchangeRecorder(final List<String> answers) {
        // Each callback adds one string. onSuccess reads the name from the result's "data" object,
        // so a success is recorded as "success 60钻石".
        return new ExchangeListener() {
            @Override public void onChannel() { answers.add("channel"); }
            @Override public void onSuccess(JSONObject result) { answers.add("success " + result.optJSONObject("data").optString("name")); }
            @Override public void onError(int code, String msg) { answers.add(code + " " + msg); }
        };
    }

    /**
     * Types the code into the dialog's edit field, presses the positive button, and waits for an
     * answer. The wait ends on a new toast or when the dialog closes. For an empty code it ends at
     * once, so the test relies on that code's answer being added before the next code is sent.
     */
    private static void redeem(String code) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_msg)).setText(code);
        // The toast count is taken before the click, so a toast left over from an earlier code
        // cannot end the wait.
        final int before = ShadowToast.shownToastCount();
        click(dialog, R.id.btn_pos);
        await(() -> code.isEmpty() || ShadowToast.shownToastCount() > before || !dialog.isShowing());
    }

    @Test
    public void exchangeCodeGivesTheProductOrTheServersRefusal() {
        GameRun.start();
        List<String> answers = new ArrayList<String>();
        KengSDK.getInstance().showExchangeCode(exchangeRecorder(answers));
        // The three codes give the three answers in turn: the empty code gets 404, the unknown
        // code gets the server's 1001, and GIFT2024 gets the product.
        redeem("");
        redeem("NOSUCHCODE");
        redeem("GIFT2024");
        // A successful redemption closes the dialog. The two refusals left it open, which is why
        // the second and third codes could use the same dialog.
        assertFalse(dialog().isShowing());
        // A second dialog is dismissed with the negative button, and that adds "channel" as the
        // last answer.
        KengSDK.getInstance().showExchangeCode(exchangeRecorder(answers));
        click(dialog(), R.id.btn_neg);

        assertEquals("[404 请检查网络或兑换码，无法进行兑换, 1001 兑换码不存在, success 60钻石, channel]", answers.toString());
    }

    @Test
    public void modelInputStopsAtItsLengthAndHandsBackTheText() {
        GameRun.start();
        final List<String> answers = new ArrayList<String>();
        DialogListener listener = new DialogListener() {
            @Override public void onSure(AlertDialog dialog) { answers.add(dialog.getEditMsg()); }
            @Override public void onChannel() { answers.add("channel"); }
        };
        // The last argument, 5, is the length limit that the toast at 105 and the text at 110 both
        // reflect.
        KengSDK.getInstance().showModelInputView("用户昵称设置", "在这里输入昵称", 5, listener);
        ((EditText) dialog().findViewById(R.id.edit_msg)).setText("小坑小坑小坑");
        // The six characters are one over the limit of 5. The field warns with this toast and, as
        // the assertion at 110 shows, keeps only the first five characters.
        assertEquals("当前只能输入5个字哦！", ShadowToast.getTextOfLatestToast());
        // The positive button passes the field's text to onSure through getEditMsg.
        click(dialog(), R.id.btn_pos);
        KengSDK.getInstance().showModelInputView("用户昵称设置", "在这里输入昵称", 5, listener);
        click(dialog(), R.id.btn_neg);

        assertEquals("[小坑小坑小, channel]", answers.toString());
    }

    @Test
    public void inputScreenReportsTheTextAndClosesOnce() {
        GameActivity game = GameRun.start();
        final List<String> answers = new ArrayList<String>();
        // The screen starts with "abc" and a limit of 5. The first lambda records the close and
        // the second records each text it reports.
        KengSDK.getInstance().showInput("abc", 5, () -> answers.add("close"), text -> answers.add(text));
        EditActivity edit = opened(game, EditActivity.class);
        ((EditText) edit.findViewById(R.id.rentebex_editview)).setText("abcd12");
        edit.findViewById(R.id.rentebex_editactivityview).performClick();
        // the keyboard goes down as the screen closes: its listener closes the screen too
        edit.closeEditView();

        assertTrue(edit.isFinishing());
        // "abc" is the initial text, and "abcd1" is the typed "abcd12" cut to five characters.
        // "close" appears once, even though both the click and closeEditView close the screen.
        assertEquals("[abc, abcd1, close]", answers.toString());
    }

    @Test
    public void announcementsListWhatTheServerSentAndShowTheOneClicked() throws Exception {
        GameActivity game = GameRun.start();
        // A third announcement is added next to the two that the list shows from the server, and
        // it has a url instead of text content.
        KengSDK.getInstance().getAnnouncemen().getAnnouncemenConfig().add(new AnnouncementData(
                new JSONObject().put("tag", "官网").put("title", "官网公告").put("url", "https://api.demosdk.example/notice")));
        KengSDK.getInstance().openAnnouncement();
        NoticeAcyivity notice = opened(game, NoticeAcyivity.class);
        ListView list = notice.findViewById(R.id.notice_listview);
        // populateItems makes the list build its row views, so getChildCount counts the three
        // announcements.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // On opening, the screen shows the first announcement's title and text.
        assertEquals("欢迎来到游戏", text(notice.findViewById(R.id.notice_textview)));
        assertEquals("新版本已上线，祝你玩得开心！", text(notice.findViewById(R.id.notice_textcontent)));
        WebView web = notice.findViewById(R.id.webview);
        pageLoaded(web);
        // A text announcement keeps the web view hidden.
        assertEquals(View.GONE, web.getVisibility());

        // Clicking the second row's title shows its HTML content in the web view through
        // loadDataWithBaseURL.
        list.getChildAt(1).findViewById(R.id.notice_listview_title).performClick();
        pageLoaded(web);
        assertEquals("周末活动", text(notice.findViewById(R.id.notice_textview)));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("<p>周末登录即可领取<b>双倍</b>奖励。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The third row has a url, so the web view loads that address instead of data.
        list.getChildAt(2).findViewById(R.id.notice_listview_title).performClick();
        assertEquals("https://api.demosdk.example/notice", shadowOf(web).getLastLoadedUrl());
    }

    /** The page has loaded: the screen's loading logo has had its 800 ms. */
    private static void pageLoaded(WebView web) {
        // Tells the screen that the page has finished loading, without loading anything.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Runs the main looper's tasks that fall due within 800 ms, so the step the screen delays
        // after loading takes place before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void emptyAnnouncementListShowsThePlaceholder() {
        GameActivity game = GameRun.start();
        // Clearing the config before opening gives the screen an empty list.
        KengSDK.getInstance().getAnnouncemen().getAnnouncemenConfig().clear();
        KengSDK.getInstance().openAnnouncement();
        NoticeAcyivity notice = opened(game, NoticeAcyivity.class);

        // With no announcements, the placeholder is shown and the message area is hidden.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_viewtips).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.notice_listview_msg).getVisibility());
    }

    @Test
    public void updateOpensTheDownloadPageWhenTheStoreIsNotInstalled() {
        GameActivity game = GameRun.start();
        KengSDK.getInstance().cheakUpdate();
        // The update dialog appears only after the server answers, so the test waits for it.
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals("新内容更新", text(dialog().findViewById(R.id.txt_title)));
        // No store package is installed in this test, so accepting the update opens the download
        // page in the SDK's own web view.
        click(dialog(), R.id.btn_pos);
        WebViewActivity page = opened(game, WebViewActivity.class);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.v_a_e_web));

        assertEquals("https://api.demosdk.example/download/kengsdk.apk", web.getLastLoadedUrl());
        // The page exposes ZJsObject to its scripts under the name "kengsdk".
        assertTrue(web.getJavascriptInterface("kengsdk") instanceof ZJsObject);
    }

    @Test
    public void downloadGoesToTheChannelsStoreWhenItIsInstalled() {
        GameActivity game = GameRun.start();
        // Installs a store package and registers an activity for the market intent aimed at it.
        // Without the resolve entry, the package manager would find no activity for that intent.
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.appstore";
        packages.installPackage(store);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rentebex.baseframe.kengsdk"))
                .setPackage(store.packageName);
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = store.packageName;
        page.activityInfo.name = "StoreActivity";
        packages.addResolveInfoForIntent(market, page);

        KengSDK.getInstance().getAppStore().downloadApp("rentebex.baseframe.kengsdk", "https://api.demosdk.example/");
        // The activity that was started carries the market uri of the game's package and is aimed
        // at the installed store.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertEquals(store.packageName, opened.getPackage());
    }

    @Test
    public void pageHidesTheBackButtonFromItsScriptThread() throws Exception {
        GameActivity game = GameRun.start();
        KengSDK.getInstance().getAppStore().downloadApp("rentebex.baseframe.kengsdk", "https://api.demosdk.example/");
        WebViewActivity page = opened(game, WebViewActivity.class);
        ZJsObject js = (ZJsObject) shadowOf((WebView) page.findViewById(R.id.v_a_e_web)).getJavascriptInterface("kengsdk");
        final List<Throwable> thrown = new ArrayList<Throwable>();
        // Calls hideBackButton on a separate thread, as a script call through the bridge would be
        // made, and collects anything it throws.
        Thread bridge = new Thread(js::hideBackButton);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        bridge.start();
        // join waits for the call to finish. idle then runs the main-thread work that remains
        // before the view is checked.
        bridge.join();
        GameRun.idle();

        assertEquals("[]", thrown.toString());
        assertEquals(View.GONE, page.findViewById(R.id.v_a_e_backImgBtn).getVisibility());
    }

    @Test
    public void pageGetsNoFileAccessNoBadCertificateAndItsPayResult() {
        GameActivity game = GameRun.start();
        KengSDK.getInstance().getAppStore().downloadApp("rentebex.baseframe.kengsdk", "https://api.demosdk.example/");
        WebView web = opened(game, WebViewActivity.class).findViewById(R.id.v_a_e_web);
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        ZJsObject js = (ZJsObject) shadowOf(web).getJavascriptInterface("kengsdk");
        // pay stores "onPaid" as the script function. callBack then loads it as a javascript: url
        // with its two arguments, for example true and 6.
        js.pay(6, "onPaid");
        js.callBack(true, 6);
        assertEquals("javascript:onPaid(true,6)", shadowOf(web).getLastLoadedUrl());

        final List<String> answers = new ArrayList<String>();
        // Fires an SSL error with no error details. The handler records which of its two methods
        // is called.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        }, null);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        // Pressing the positive button of the dialog that the error brought up still ends in
        // cancel, and proceed is never called.
        assertEquals("[cancel]", answers.toString());
    }
}
