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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.IntroductoryPagesActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import standin.StandInServer;

/** The SDK's screens: comments, intro pages, start video and the auto-switch banner. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Idles the main looper until the condition holds (server replies arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity the application (not an activity) was asked to start. */
    static Intent startedFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void commentScreenListsSendsAndPraises() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        KengSDK.getInstance().openCommentView("1", "demo", "player-token");
        ShadowActivity shadowGame = shadowOf(game);
        assertEquals(R.anim.comment_enter, shadowGame.getPendingTransitionEnterAnimationResourceId());
        Intent opened = shadowGame.getNextStartedActivity();
        CommentViewActivity comments = Robolectric.buildActivity(CommentViewActivity.class, opened).setup().get();
        ListView list = comments.findViewById(R.id.comment_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", ((TextView) comments.findViewById(R.id.comment_title_pagenum)).getText().toString());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("阿花", ((TextView) row.findViewById(R.id.comment_item_username)).getText().toString());
        TextView praises = row.findViewById(R.id.comment_item_zannum);
        assertEquals("30", praises.getText().toString());
        row.findViewById(R.id.comment_item_zan).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("31", praises.getText().toString());
        // bound again, the praised comment shows its praise and can't be praised again
        ImageButton praise = list.getAdapter().getView(1, row, list).findViewById(R.id.comment_item_zan);
        assertFalse(praise.isClickable());
        assertEquals(R.drawable.rentebex_cv_6, shadowOf(praise.getBackground()).getCreatedFromResId());

        EditText edit = comments.findViewById(R.id.comment_editview);
        edit.setText("太短了");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        assertEquals("评论失败，请发表满15字的评论！", ShadowToast.getTextOfLatestToast());
        edit.setText("先把左边的方块推下去，再跳两次就过关了。");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        waitFor(() -> "评论成功，管理员审核后才能展示!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, edit.getVisibility());

        comments.findViewById(R.id.comment_title_closebtu).performClick();
        assertTrue(comments.isFinishing());
    }

    @Test
    public void introPagesFollowThePageAndStartTheGame() {
        IntroductoryPagesActivity intro = Robolectric.buildActivity(IntroductoryPagesActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.keng_viewpager_v);
        LinearLayout dots = intro.findViewById(R.id.ll);
        View start = intro.findViewById(R.id.iv_start);
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(GameActivity.class.getName(), startedFromApp().getComponent().getClassName());
    }

    @Test
    public void startVideoShowsSkipAfterThreeSecondsAndGoesOnToTheGame() {
        VideoStartActivity video = Robolectric.buildActivity(VideoStartActivity.class).setup().get();
        VideoView player = video.findViewById(R.id.keng_startvideo);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/" + R.raw.keng_startvideo));
        View skip = video.findViewById(R.id.keng_videoskip);
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(video.isFinishing());
        assertEquals(GameActivity.class.getName(), startedFromApp().getComponent().getClassName());
    }

    @Test
    public void runActivityWithoutAGameClassStartsNothing() {
        IntroductoryPagesActivity.runActivity("");
        IntroductoryPagesActivity.runActivity("rentebex.example.NoSuchActivity");
        IntroductoryPagesActivity.runActivity(null);
        assertNull(startedFromApp());
    }
}
