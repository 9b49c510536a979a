// Stand-in for the downloader library's DownloadImpl, written for this project.
// The SDK only hands it the application context at start-up; nothing downloads through it.
package com.download.library;

import android.content.Context;

public class DownloadImpl {
    private static DownloadImpl sInstance;
    private Context mContext;

    public static synchronized DownloadImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadImpl();
        }
        return sInstance;
    }

    /** Keeps the application context of the given context. */
    public DownloadImpl with(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }
}
