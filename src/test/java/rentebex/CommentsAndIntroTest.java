/*
 * Tests the SDK's own screens under Robolectric: the comment list with praising and sending, the
 * ad rows mixed into it, the auto-switch recommendation banner, the intro pages and the start
 * video. Each is checked by what appears on screen and which activity gets started. Methods run in
 * name order, so the two comment tests, whose names sort first, run while the plan reply is still
 * due on their looper, and openComments waits for it before starting the game. Server replies and
 * timed steps run only when waitFor or idleFor advance the main looper.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.IntroductoryPagesActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.activitys.WebViewActivity;
import rentebex.autolooppictrue.AutoSwitchAdapter;
import rentebex.autolooppictrue.AutoSwitchView;
import rentebex.autolooppictrue.LoopModel;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.data.RecommendData;
import rentebex.example.GameActivity;
import rentebex.handler.PublicizesHandler;
import standin.StandInServer;

/**
 * The SDK's screens: comments, intro pages, start video and the auto-switch banner. The ad plans are asked for
 * once per sandbox and answered on the main looper of the test then running: the comment tests come first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class CommentsAndIntroTest {

    @BeforeClass
    public static void server() {
        // Once per class, before the first test.
        StandInServer.start();
    }

    /** Idles the main looper until the condition holds (server replies arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of at most 200 rounds sleeps 50 ms of real time and advances the looper by 50 ms,
        // so replies from other threads can be posted and then run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // Checked again after the loop, so a timeout fails here instead of going on unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    /** The activity the application (not an activity) was asked to start. */
    static Intent startedFromApp() {
        // Taking the intent removes it from the queue; null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The game (started once the ad plans are in) opens the comments of a level; the list has arrived. */
    static CommentViewActivity openComments(String levelKey, String token) throws Exception {
        // The comments are opened only once the ad plans are in, as the game would be.
        waitFor(() -> PublicizesHandler.getInstance().plans.needLibs != null);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        KengSDK.getInstance().openCommentView(levelKey, "demo", token);
        ShadowActivity shadowGame = shadowOf(game);
        // The game's enter animation is checked before the started intent is taken from its
        // shadow.
        assertEquals(R.anim.comment_enter, shadowGame.getPendingTransitionEnterAnimationResourceId());
        Intent opened = shadowGame.getNextStartedActivity();
        // Robolectric doesn't start the activity itself, so it is built from the captured intent.
        CommentViewActivity comments = Robolectric.buildActivity(CommentViewActivity.class, opened).setup().get();
        ListView list = comments.findViewById(R.id.comment_listview);
        // The adapter is set only once the comment list reply has been handled.
        waitFor(() -> list.getAdapter() != null);
        return comments;
    }

    @Test
    public void commentScreenListsSendsAndPraises() throws Exception {
        CommentViewActivity comments = openComments("1", "player-token");
        ListView list = comments.findViewById(R.id.comment_listview);
        // The three comments for level "1" match the count in the title.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", ((TextView) comments.findViewById(R.id.comment_title_pagenum)).getText().toString());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("阿花", ((TextView) row.findViewById(R.id.comment_item_username)).getText().toString());
        TextView praises = row.findViewById(R.id.comment_item_zannum);
        assertEquals("30", praises.getText().toString());
        // Praising raises the count from 30 to 31 once the server's success toast shows.
        row.findViewById(R.id.comment_item_zan).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("31", praises.getText().toString());
        // bound again, the praised comment shows its praise and can't be praised again
        ImageButton praise = list.getAdapter().getView(1, row, list).findViewById(R.id.comment_item_zan);
        assertFalse(praise.isClickable());
        assertEquals(R.drawable.rentebex_cv_6, shadowOf(praise.getBackground()).getCreatedFromResId());

        EditText edit = comments.findViewById(R.id.comment_editview);
        // Three characters, below the 15 required, so the rejection toast shows at once without a
        // server round trip.
        edit.setText("太短了");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        assertEquals("评论失败，请发表满15字的评论！", ShadowToast.getTextOfLatestToast());
        // Twenty characters including punctuation, so it is sent; after the success toast, the
        // edit box is hidden.
        edit.setText("先把左边的方块推下去，再跳两次就过关了。");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        waitFor(() -> "评论成功，管理员审核后才能展示!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, edit.getVisibility());

        comments.findViewById(R.id.comment_title_closebtu).performClick();
        assertTrue(comments.isFinishing());
        // opened again, the praise is still counted once
        list = openComments("1", "player-token").findViewById(R.id.comment_listview);
        assertEquals("31", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.comment_item_zannum)).getText().toString());
    }

    @Test
    public void commentsFlowAdsFillTheRulesRowsAndTheScreenIsReadOnlyWithoutAToken() throws Exception {
        // A null token makes the screen read-only.
        CommentViewActivity comments = openComments("2", null);
        ListView list = comments.findViewById(R.id.comment_listview);
        ListAdapter rows = list.getAdapter();
        assertEquals(15, rows.getCount());
        View[] ads = new View[15];
        for (int i = 0; i < 15; i++) {
            ViewGroup banner = rows.getView(i, null, list).findViewById(R.id.comment_item_bannerad);
            ads[i] = banner.getVisibility() == View.VISIBLE ? banner.getChildAt(0) : null;
            // Of the 15 rows, only positions 1, 7 and 14 show their banner ad.
            assertEquals(i == 1 || i == 7 || i == 14, ads[i] != null);
        }
        // The three ads are distinct views.
        assertEquals(3, new HashSet<>(Arrays.asList(ads[1], ads[7], ads[14])).size());
        // a recycled row shows the new row's ad only
        View row = rows.getView(1, null, list);
        // The row built for position 1, which has an ad, is reused for 7; its banner holds only
        // one child, the ad of row 7, so the old ad was taken out.
        ViewGroup banner = rows.getView(7, row, list).findViewById(R.id.comment_item_bannerad);
        assertEquals(1, banner.getChildCount());
        assertEquals(ads[7], banner.getChildAt(0));

        assertEquals(View.GONE, comments.findViewById(R.id.comment_editview).getVisibility());
        assertEquals("快来看看小伙伴都说了啥！",
                ((TextView) comments.findViewById(R.id.coment_edited_tips)).getText().toString());
        // Without a token, tapping the comment view closes the screen.
        comments.findViewById(R.id.comment_view).performClick();
        assertTrue(comments.isFinishing());
    }

    static LoopModel app(String name, String note, String pkg) throws Exception {
        // Each app has actionType 3 and a game url; pkg decides whether the app counts as
        // installed.
        return new LoopModel(new RecommendData(new JSONObject().put("name", name).put("note", note)
                .put("image", "https://api.demosdk.example/image/recommend.png").put("channelPackageName", pkg)
                .put("actionType", 3).put("url", "https://api.demosdk.example/game/" + name)));
    }

    /** The banner's page showing the app of that name (the pager holds the current page and its neighbours). */
    static View page(ViewPager pager, String name) {
        // Only the pages the pager has attached are searched; null when no title matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.web_swtich_title)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void switchBannerShowsEachAppMovesOnAndRunsTheTappedOne() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AutoSwitchView banner = new AutoSwitchView(game);
        banner.setAdapter(new AutoSwitchAdapter(game, Arrays.asList(app("跳跳乐", "一起跳", "com.example.notinstalled"),
                app("本游戏", "已安装", game.getPackageName()))));
        game.setContentView(banner);
        // The pager is the banner's first child.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        View first = page(pager, "跳跳乐");
        assertEquals("一起跳", ((TextView) first.findViewById(R.id.web_switch_desc)).getText().toString());
        ImageView image = first.findViewById(R.id.web_swtich_image);
        // The image is loaded over the network before the timed switching is checked.
        waitFor(() -> image.getDrawable() != null);

        // The banner moves every 3 s; with two apps, it goes from 0 to 1 and then wraps back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());

        // An app that isn't installed opens WebViewActivity with its url.
        image.performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.demosdk.example/game/跳跳乐", web.getStringExtra("url"));
        // an installed app: asked first, then opened
        page(pager, "本游戏").findViewById(R.id.web_swtich_image).performClick();
        // The game's own package counts as installed, so a dialog asks first and nothing starts
        // until its positive button is pressed.
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(game.getPackageName(), shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void switchBannerImagesShareOneRequestQueue() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<LoopModel> apps = new ArrayList<LoopModel>();
        for (int i = 0; i < 3; i++) {
            apps.add(new LoopModel(new RecommendData(new JSONObject().put("name", "应用" + i)
                    .put("image", "https://api.demosdk.example/image/recommend.png?" + i))));
        }
        // Counted before the banner is built, so only threads added by its image loading are
        // compared.
        long before = GameRun.volleyThreads();
        AutoSwitchView banner = new AutoSwitchView(game);
        banner.setAdapter(new AutoSwitchAdapter(game, apps));
        // one queue has four network dispatchers, whichever number of images it loads
        assertTrue(GameRun.volleyThreads() - before <= 4);
    }

    @Test
    public void introPagesFollowThePageAndStartTheGame() {
        IntroductoryPagesActivity intro = Robolectric.buildActivity(IntroductoryPagesActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.keng_viewpager_v);
        LinearLayout dots = intro.findViewById(R.id.ll);
        View start = intro.findViewById(R.id.iv_start);
        // A disabled dot marks the current page: on page 0, dot 0 is disabled, and moving to page
        // 1 enables it and disables dot 1.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        // The start button stays hidden until page 2.
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertTrue(intro.isFinishing());
        // The game is started through the application, not the intro activity, so startedFromApp
        // finds it.
        assertEquals(GameActivity.class.getName(), startedFromApp().getComponent().getClassName());
    }

    @Test
    public void startVideoShowsSkipAfterThreeSecondsAndGoesOnToTheGame() {
        VideoStartActivity video = Robolectric.buildActivity(VideoStartActivity.class).setup().get();
        VideoView player = video.findViewById(R.id.keng_startvideo);
        // The player's URI ends in the raw resource id of the start video.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/" + R.raw.keng_startvideo));
        View skip = video.findViewById(R.id.keng_videoskip);
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        // The skip button is still invisible at 2900 ms and visible by 3000 ms.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // After skip, 500 ms of looper time are needed before the activity finishes and the game
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(video.isFinishing());
        assertEquals(GameActivity.class.getName(), startedFromApp().getComponent().getClassName());
    }

    @Test
    public void runActivityWithoutAGameClassStartsNothing() {
        IntroductoryPagesActivity.runActivity("");
        IntroductoryPagesActivity.runActivity("rentebex.example.NoSuchActivity");
        IntroductoryPagesActivity.runActivity(null);
        // None of the three calls queues an intent, so one null check covers all of them.
        assertNull(startedFromApp());
    }
}
