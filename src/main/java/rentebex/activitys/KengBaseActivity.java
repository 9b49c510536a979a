/*
 * Base activity that lets SDK screens hide the status and navigation bars.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.View;

/**
 * SDK 各界面的基类
 */
public class KengBaseActivity extends Activity {

    /**
     * The LAYOUT flags lay content out full-screen so it does not jump when the bars show, and
     * IMMERSIVE_STICKY hides swiped-in bars again by itself.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * 隐藏虚拟按键与状态栏（沉浸式全屏）
     */
    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }
}
