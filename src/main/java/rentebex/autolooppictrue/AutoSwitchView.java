/*
 * A concrete auto-looping pager on AutoLoopSwitchBaseView with a fixed switch interval of 3000, no
 * failure view and no extra action when the page changes. Its only added behaviour is that
 * setAdapter posts MSG_LOOP to the inherited handler once the new adapter has been installed.
 */
package rentebex.autolooppictrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自动切换pager的Viewpager
 */
public class AutoSwitchView extends AutoLoopSwitchBaseView {

    @Override
    protected long getDurtion() {
        // Constant, so every page uses the same interval.
        return 3000;
    }

    public AutoSwitchView(Context context) {
        super(context);

    }

    @Override
    protected void onSwitch(int newPosition, Object item) {
    }

    public AutoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View getFailtView() {
        return null;
    }

    @Override
    public void setAdapter(AutoLoopSwitchBaseAdapter adapter) {
        super.setAdapter(adapter);
        // Sends MSG_LOOP to mHandler only after super.setAdapter has run, so it is handled with
        // the new adapter in place.
        mHandler.sendEmptyMessage(MSG_LOOP);
    }


}
