/*
 * Pager adapter whose pages come from subclasses. Each position gets a view from getView, which
 * updateView refreshes before it is added to the pager's container; the view itself serves as the
 * page key.
 */
package rentebex.autolooppictrue;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动轮播的PagerAdapter：每个数据一页，页面由子类的 getView 提供。
 */
public abstract class AutoLoopSwitchBaseAdapter extends PagerAdapter {

    /**
     * 没有数据时显示的View，可为null
     */
    public abstract View getEmptyView();

    /**
     * 数据个数
     */
    public abstract int getDataCount();

    /**
     * 页面放入容器前刷新其内容
     */
    public abstract void updateView(View convertView, int position);

    /**
     * 取得（新建或复用）position 的页面
     */
    public abstract View getView(int position);

    /**
     * position 的数据，越界时为null
     */
    public abstract Object getItem(int position);

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position);
        // Content is refreshed before the view joins the container, so a reused view never shows
        // another position's data.
        updateView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
