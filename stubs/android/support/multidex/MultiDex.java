// Stand-in for the support library's MultiDex, written for this project.
// ART (API 21 and later) loads every dex file of an app itself, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    /** Does nothing: on ART the secondary dex files are already loaded. */
    public static void install(Context context) {
    }
}
