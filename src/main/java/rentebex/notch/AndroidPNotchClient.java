/*
 * Reports display cutout safe insets on API 28 and above, using the Activity's decor view. init
 * stores that view and asks the window to lay out into short-edge cutouts. The getters read the
 * root window insets on each call and return 0 when the view is unset, not yet attached, or has no
 * cutout. isNotch is true only when the cutout reports at least one bounding rect. Below API 28
 * init stores nothing, so every getter returns 0 and isNotch returns false.
 */
package rentebex.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

@TargetApi(23)
public class AndroidPNotchClient implements NotchClient {
    
    private View _view;
    private Context _context;
    
    /** Whether the view is attached to a window that has a display cutout. */
    private boolean hasCutout() {
        // getRootWindowInsets returns null until the view is attached to a window, so it must be
        // checked before getDisplayCutout.
        return _view != null && _view.getRootWindowInsets() != null && _view.getRootWindowInsets().getDisplayCutout() != null;
    }
    
    public int getBottomHeight() {
        // Safe inset values are in pixels, and each side is read separately from the same cutout.
        return !hasCutout() ? 0 : _view.getRootWindowInsets().getDisplayCutout().getSafeInsetBottom();
    }
    
    public int getLeftWidth() {
        return !hasCutout() ? 0 : _view.getRootWindowInsets().getDisplayCutout().getSafeInsetLeft();
    }
    
    public int getRightWidth() {
        return !hasCutout() ? 0 : _view.getRootWindowInsets().getDisplayCutout().getSafeInsetRight();
    }
    
    public int getTopHeight() {
        return !hasCutout() ? 0 : _view.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
    }
    
    public void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            _context = context;
            // The context must be an Activity; any other Context makes the cast throw
            // ClassCastException.
            _view = ((Activity) context).getWindow().getDecorView();
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // Short-edges mode lets content draw into the cutout area, which is why callers need
            // these insets.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
    
    public boolean isNotch() {
        boolean notch = false;
        if (_view != null && _view.getRootWindowInsets() != null) {
            if (_view.getRootWindowInsets().getDisplayCutout() != null) {
                List<Rect> rects = _view.getRootWindowInsets().getDisplayCutout().getBoundingRects();
                // A cutout whose bounding-rect list is empty still counts as no notch.
                if (rects != null && rects.size() != 0) {
                    notch = true;
                }
            }
        }
        return notch;
    }
}
