/*
 * Holds the user ID, loaded once by loadUid from a small file, looked for first in external
 * storage and then in the app cache. getUserType always returns "0".
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.recharge.util.FileUtil;
import cn.m4399.recharge.util.Logger;

public class UserInfo {
    String uid = "";

    public String getUserType() {
        return "0";
    }

    public void loadUid(Context ctx) {
        // Reads files only while uid is still empty, so a loaded value is kept; the cache copy is
        // tried only when the external one gives nothing.
        if (TextUtils.isEmpty(uid)) {
            uid = FileUtil.readString(FileUtil.getExternalFile(".ftnncuid"));
            if (TextUtils.isEmpty(uid)) {
                uid = FileUtil.readString(FileUtil.getCacheFile(ctx, ".ftnncuid"));
            }
        }
        Logger.info("Read uid: " + uid);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
