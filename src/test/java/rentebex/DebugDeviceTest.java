/*
 * Runs the example game under Robolectric on an application that first creates a marker file in
 * external storage, so that the SDK reports a debug phone and shows its float button. Each test
 * goes through openPanel. That method starts the game through GameRun, advances the main looper
 * one second, taps the float icon and checks that the newest dialog is the debug panel. The tests
 * then press panel buttons and read the dialog, activity, list or toast that each button produces.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rentebex.GameRun.click;
import static rentebex.GameRun.dialog;
import static rentebex.GameRun.opened;
import static rentebex.GameRun.text;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.WebViewActivity;
import rentebex.activitys.ZAppliction;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import rentebex.utils.ZLog;

/** A device with the debug marker file: the float button and the debug panel it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugDeviceTest.DebugDevice.class)
public class DebugDeviceTest {

    /** The app on a device whose external storage holds the marker file. */
    public static class DebugDevice extends ZAppliction {
        @Override
        public void onCreate() {
            // The file is created before super.onCreate, so it already exists when the parent's
            // start-up code runs; createNewFile returns false without error if the file is left
            // from an earlier run.
            try {
                new File(Environment.getExternalStorageDirectory(), "android.rentebex.debug.test").createNewFile();
            } catch (IOException e) {
                // A failed create becomes an unchecked exception, so the application start fails
                // instead of the tests running as an ordinary device.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void server() {
        GameRun.server();
    }

    /** The game with its float button shown (1 s after initCore), and the panel opened from it. */
    private static Dialog openPanel() {
        GameActivity game = GameRun.start();
        // The float button appears only after a one-second delay; idleFor runs the delayed
        // main-looper tasks up to that point, and without it there is no button to tap yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms that the marker file was picked up, so a missing panel fails here with the real
        // cause.
        assertTrue(KengSDK.getInstance().isPhoneDebug());
        KengSDK.floatview1.findViewById(R.id.rentebex_float_icon).performClick();
        Dialog panel = dialog();
        assertEquals("调试面板", text(panel.findViewById(R.id.txt_title)));
        return panel;
    }

    /**
     * Joins every adapter item of the list with this id in the newest dialog, one per line, so
     * that a test can look for a row with contains; it reads the adapter rather than the laid-out
     * children, so rows off screen are included.
     */
    private static String listed(int id) {
        ListView list = dialog().findViewById(id);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void floatButtonOpensThePanelWhoseButtonsReachTheirCalls() {
        Dialog panel = openPanel();
        GameActivity game = (GameActivity) KengSDK.floatview1.getContext();
        // click idles the main looper, so the dialog this button opens is already the latest one
        // when dialog() is read on the next line.
        click(panel, R.id.sdkVersion);
        assertEquals("1.0.9", text(dialog().findViewById(R.id.txt_msg)));
        click(panel, R.id.shenhe);
        assertEquals("非审核", text(dialog().findViewById(R.id.txt_msg)));
        click(panel, R.id.sdklist);
        assertTrue(listed(R.id.listview).contains("lib.core.libextalkingdatav2.Talkingdata"));
        click(panel, R.id.paycodes);
        assertTrue(listed(R.id.listview).contains("60钻石"));
        click(panel, R.id.setNickName);
        assertEquals("在这里输入昵称", ((android.widget.EditText) dialog().findViewById(R.id.edit_msg)).getHint().toString());
        click(panel, R.id.get_appid);
        assertEquals("demoapp", text(dialog().findViewById(R.id.txt_msg)));
        click(panel, R.id.servertime);
        // The server time comes from a network request, so the test waits until the reply has put
        // its title on the latest dialog instead of asserting at once.
        GameRun.await(() -> "服务器时间".equals(text(dialog().findViewById(R.id.txt_title))));
        click(panel, R.id.gg);
        // opened fails unless the game's next started intent names the notice activity, and then
        // builds and shows that activity from the intent.
        assertNotNull(opened(game, NoticeAcyivity.class));
        click(panel, R.id.webview);
        assertNotNull(opened(game, WebViewActivity.class));
        click(panel, R.id.comment_log);
        assertTrue(listed(R.id.listview2).contains("onResume"));
        // This button switches the log list to another set of entries: afterwards the test-device
        // line is listed and the onResume entry is not.
        click(dialog(), R.id.dialog_logwarn);
        assertTrue(listed(R.id.listview2).contains("当前为测试设备"));
        assertFalse(listed(R.id.listview2).contains("onResume"));
        click(dialog(), R.id.btn_pos);
    }

    @Test
    public void logListStaysWholeWhenALineIsLoggedWhileItIsOpen() {
        click(openPanel(), R.id.comment_log);
        Dialog logs = dialog();
        ListView list = logs.findViewById(R.id.listview2);
        // The row count before a new line is logged; the open list must keep this count even after
        // it lays out again.
        int shown = list.getAdapter().getCount();
        ZLog.log("面板打开时的新日志");
        // the first touch on the screen puts it in touch mode: the list lays out its rows again
        list.onTouchModeChanged(true);
        // Runs any work the new log line posted, so its effect on the list is in place before the
        // count is compared.
        GameRun.idle();

        assertEquals(shown, list.getAdapter().getCount());
        click(logs, R.id.btn_pos);
        assertFalse(logs.isShowing());
    }

    @Test
    public void payButtonsRefuseAPayPointThatIsNoNumber() {
        Dialog panel = openPanel();
        // Both pay buttons open an input dialog for a pay point; an empty entry and a non-numeric
        // word must each be refused with the same toast.
        for (int button : new int[] {R.id.pay_moni, R.id.pay_btn}) {
            click(panel, button);
            ((EditText) dialog().findViewById(R.id.edit_msg)).setText(button == R.id.pay_moni ? "" : "六十");
            click(dialog(), R.id.btn_pos);
            assertEquals("计费点需为数字！", ShadowToast.getTextOfLatestToast());
        }
    }
}
