// Stand-in for the support library's ActivityCompat, written for this project.
// Only the member the SDK calls; it hands on to the platform.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, from Context.checkSelfPermission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
