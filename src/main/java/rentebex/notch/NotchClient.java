/*
 * Exposes whether the display has a notch and how much space it takes on each of the four edges.
 */
package rentebex.notch;

import android.content.Context;

/**
 * 刘海屏信息，按机型由 AndroidNotchHandler 选用实现（Android P 系统接口、小米）。
 */
public interface NotchClient {

    int getTopHeight();

    int getBottomHeight();

    int getLeftWidth();

    int getRightWidth();

    boolean isNotch();

    /**
     * 使用前调用，传入游戏Activity
     */
    void init(Context context);
}
