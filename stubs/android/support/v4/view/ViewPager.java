// Stand-in for the support library's ViewPager, written for this project.
// A plain paging ViewGroup: it shows the adapter's current page full size and moves on a horizontal swipe or setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Page i is laid out at x = i * width and the pager scrolls to the current page. Only the current
 * page and its neighbours exist; the adapter makes and removes them. Moves are immediate: a swipe
 * past half a page or a fling moves one page on, anything shorter goes back.
 */
public class ViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;
    /**
     * There is no settling state (SCROLL_STATE_SETTLING, 2): a real ViewPager reports it while it
     * scrolls to the target page, but here the state goes straight from dragging back to idle.
     */
    private static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    /** Key objects of the live pages, by position. */
    private final SparseArray<Object> mItems = new SparseArray<Object>();
    private OnPageChangeListener mListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    /** Drops the pages of the old adapter and shows page 0 of the new one. */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            removePages();
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Moves to the page at once (this stand-in does not animate). */
    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollTo(item * getWidth(), 0);
        if (changed && mListener != null) {
            mListener.onPageSelected(item);
        }
    }

    /** Makes the current page and its neighbours live and drops the others. */
    private void populate() {
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < mCurItem - 1 || position > mCurItem + 1 || position >= count) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = Math.max(0, mCurItem - 1); position <= Math.min(count - 1, mCurItem + 1); position++) {
            if (mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private void removePages() {
        mAdapter.startUpdate(this);
        for (int i = 0; i < mItems.size(); i++) {
            mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
        }
        mItems.clear();
        mAdapter.finishUpdate(this);
    }

    /** The position of the page a child view belongs to, or -1. */
    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is ignored: each page is measured to the pager's full size, whereas a real
        // ViewPager subtracts its padding from the size it gives its pages.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = mAdapter == null ? -1 : positionOf(child);
            if (position >= 0) {
                child.layout(position * width, 0, position * width + width, height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(mCurItem * w, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (mListener != null && width > 0) {
            int position = l / width;
            int offsetPixels = l - position * width;
            mListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfHorizontal(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfHorizontal(ev);
                }
                if (mDragging) {
                    // The drag reaches the live neighbours only.
                    int width = getWidth();
                    int min = Math.max(0, mCurItem - 1) * width;
                    int max = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * width;
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(min, Math.min(max, x)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int moved = getScrollX() - mCurItem * getWidth();
                    int target = mCurItem;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        target += velocity < 0 ? 1 : -1;
                    } else if (Math.abs(moved) > getWidth() / 2) {
                        target += moved > 0 ? 1 : -1;
                    }
                    settle(target);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(mCurItem);
                }
                endTouch();
                break;
        }
        return true;
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    /**
     * Jumps to the target page at once and then reports the idle state. A real ViewPager scrolls
     * smoothly to the page and goes through the settling state first.
     */
    private void settle(int target) {
        mDragging = false;
        setCurrentItem(target);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }
}
