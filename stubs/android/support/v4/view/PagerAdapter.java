// Stand-in for the support library's PagerAdapter, written for this project.
// Only the members the SDK's adapters override or call; the ViewPager beside it drives them.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands pages to a ViewPager. A page is any object the adapter returns from instantiateItem;
 * isViewFromObject tells which child view belongs to it. The ViewGroup methods call the View ones.
 */
public abstract class PagerAdapter {
    /**
     * No notifyDataSetChanged, getItemPosition or setPrimaryItem here, unlike the support
     * library's PagerAdapter.
     */
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    /** Adds the page for position to the container and returns its key object. */
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    /** Removes the page of the key object from the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void startUpdate(View container) {
    }

    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("instantiateItem must be overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem must be overridden");
    }

    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
