/*
 * Pager adapter over a fixed list of page views. instantiateItem adds the page's view at child
 * index 0 of the container and returns that view as the page key. isViewFromObject matches that
 * key by identity, and destroyItem removes the same view. When the last page is created and
 * "k_guide" is null in SharedObject, disableAdInstallation is called. saveState returns null, so
 * pager state is not kept across restores.
 */
package rentebex.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import rentebex.utils.SharedObject;

/**
 * 滑页组件
 */
@SuppressLint("NewApi")
public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Preference file that setGuided writes, storing "isFirstIn" as false.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    //界面列表
    private List<View> views;
    private JSONObject downloadData;
    private Activity activity;
    private Boolean isGoHome;

    public ViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
        isGoHome = false;
    }

    /**
     * 设置已经引导
     */
    private void setGuided() {
        // MODE_PRIVATE keeps the file to this app; commit writes it synchronously before
        // returning.
        SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    public void disableAdInstallation(View container) {
    }


    @Override
    public void finishUpdate(View container) {

    }

    @Override
    //获取当前界面数
    public int getCount() {
        // A null view list counts as zero pages.
        return views != null ? views.size() : 0;
    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Only the last page, index size minus one, checks the guide flag.
        if (position == views.size() - 1) {
            String guideFlag = SharedObject.getString("k_guide");
            if (guideFlag == null) {
                disableAdInstallation(container);
            }
        }
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves nothing, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
