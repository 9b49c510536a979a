/*
 * Finds out from a system property whether there is a notch, and reads its size from framework
 * dimen resources. isNotch calls the hidden android.os.SystemProperties.getInt through reflection.
 * getTopHeight and getLeftWidth look up "notch_height" and "notch_width". init must supply a
 * Context before those two getters are called, since they use _context directly. The bottom and
 * right sizes are always 0.
 */
package rentebex.notch;

import android.content.Context;

import java.lang.reflect.Method;

public class XiaoMiNotch implements NotchClient {
    
    private Context _context;
    
    public int getBottomHeight() {
        return 0;
    }
    
    public int getLeftWidth() {
        // getIdentifier returns 0 when the resource is absent, which yields a width of 0 px.
        int resId = _context.getResources().getIdentifier("notch_width", "dimen", "android");
        return resId > 0 ? _context.getResources().getDimensionPixelSize(resId) : 0;
    }
    
    public int getRightWidth() {
        return 0;
    }
    
    public int getTopHeight() {
        int resId = _context.getResources().getIdentifier("notch_height", "dimen", "android");
        return resId > 0 ? _context.getResources().getDimensionPixelSize(resId) : 0;
    }
    
    public void init(Context context) {
        _context = context;
    }
    
    public boolean isNotch() {
        int result = 0;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", new Class[]{String.class, int.class});
            // The default is 0, and any reflection failure also leaves result at 0, so isNotch is
            // true only when the property reads exactly 1.
            result = (Integer) getInt.invoke(systemProperties, new Object[]{"ro.miui.notch", Integer.valueOf(0)});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return result == 1;
    }
}
