/*
 * Drives a ViewPager with a main-thread handler. MSG_LOOP cancels any pending MSG_NEXT and, when
 * there are at least two pages, schedules a new one after getDurtion(). MSG_NEXT moves to the next
 * page, and the resulting onPageSelected sends MSG_LOOP again, so every page change, automatic or
 * swiped, restarts the countdown. Attaching to a window starts the loop and detaching clears all
 * pending messages. setAdapter swaps the adapter and shows either the pager or a fallback view.
 */
package rentebex.autolooppictrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 自动轮播的容器：内含一个ViewPager，每 getDurtion() 毫秒切到下一页，最后一页之后回到第一页。
 * 页面切换时回调 onSwitch；适配器没有数据时显示 getFailtView()（为null时用适配器的空View）。
 * 向 mHandler 发送 what 为 MSG_LOOP 的消息即（重新）开始计时轮播。
 */
public abstract class AutoLoopSwitchBaseView extends RelativeLayout {

    /**
     * 切到下一页
     */
    private static final int MSG_NEXT = 2;
    /**
     * （重新）开始计时，getDurtion() 后切页
     */
    protected static final int MSG_LOOP = 3;

    private ViewPager mViewPager;
    private AutoLoopSwitchBaseAdapter mAdapter;
    /**
     * The fallback view currently added to this layout, or null; setAdapter removes it before
     * choosing a new one, so at most one is ever present.
     */
    private View mFailtView;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOOP) {
                removeMessages(MSG_NEXT);
                // Zero or one page means no auto-switch, so nothing is scheduled.
                if (mAdapter != null && mAdapter.getDataCount() > 1) {
                    sendEmptyMessageDelayed(MSG_NEXT, getDurtion());
                }
            } else if (msg.what == MSG_NEXT) {
                // Wraps around: with 3 pages and current item 2, (2 + 1) % 3 gives 0, the first
                // page.
                if (mAdapter != null && mAdapter.getDataCount() > 1) {
                    // 切页后 onPageSelected 会重新开始计时
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getDataCount());
                }
            }
        }
    };

    public AutoLoopSwitchBaseView(Context context) {
        super(context);
        initView();
    }

    public AutoLoopSwitchBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoLoopSwitchBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AutoLoopSwitchBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        mViewPager = new ViewPager(getContext());
        // A generated id gives the pager an id of its own, which ViewPager needs in order to save
        // and restore its state.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onSwitch(position, mAdapter == null ? null : mAdapter.getItem(position));
                // Restarting the timer here instead of in MSG_NEXT also resets it after a manual
                // swipe.
                mHandler.sendEmptyMessage(MSG_LOOP);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 轮播间隔（毫秒）
     */
    protected abstract long getDurtion();

    /**
     * 切换到新页面
     */
    protected abstract void onSwitch(int newPosition, Object item);

    /**
     * 没有数据时显示的View，可为null
     */
    protected abstract View getFailtView();

    public void setAdapter(AutoLoopSwitchBaseAdapter adapter) {
        // Drops a pending switch meant for the old adapter. The timer is not restarted here, so a
        // caller that wants the loop to resume right away sends MSG_LOOP.
        mHandler.removeMessages(MSG_NEXT);
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);

        if (mFailtView != null) {
            removeView(mFailtView);
            mFailtView = null;
        }
        if (adapter == null || adapter.getDataCount() == 0) {
            mViewPager.setVisibility(View.GONE);
            // The subclass's fallback takes priority; the adapter's empty view is used only when
            // it is null, and when both are null nothing replaces the hidden pager.
            mFailtView = getFailtView();
            if (mFailtView == null && adapter != null) {
                mFailtView = adapter.getEmptyView();
            }
            if (mFailtView != null) {
                addView(mFailtView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else {
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.sendEmptyMessage(MSG_LOOP);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so no switch runs while detached; onAttachedToWindow starts it again.
        mHandler.removeCallbacksAndMessages(null);
    }
}
