// Stand-in for the support library's ContextCompat, written for this project.
// Only the member the SDK calls; it hands on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /** The color of a resource id, from Context.getColor. */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
