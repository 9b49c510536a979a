/*
 * Parses one upgrade description from the server and decides whether it offers a patch or a full
 * APK, depending on whether a patch URL is present. It then builds the expected download path
 * inside the download directory. The constructor checks whether a complete APK of the offered
 * version is already on disk, matched by version code and MD5. If not, it deletes the partial file
 * and the meta file, unless the meta file holds the expected MD5. The getters expose the parsed
 * values, and the object is Serializable so it can be passed around whole.
 */
package cn.m4399.operate.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.support.FileHash;
import cn.m4399.recharge.util.DateUtil;
import cn.m4399.recharge.util.FileUtil;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 游戏升级的信息
 */
public class GameUpgradeInfo implements Serializable {
    private static final String TAG = "GameUpgradeInfo";
    /**
     * Name of the file in the download directory whose whole content is compared with the expected
     * MD5 by checkMeta.
     */
    public static final String UPGRADE_META_FILE = ".upgrade_meta";

    private static final long serialVersionUID = 1L;
    public static final int UPGRADE_PRIMARY_APK = 0;
    public static final int UPGRADE_PRIMARY_PATCH = 1;

    private String id;
    private String packag;
    private String version;
    private int versionCode;

    private String dateline;
    private int compel;    //是否强制更新 1:强制 0:不强制
    private String updateMsg;

    private String apkMd5;
    private String apkSize;
    private long apkSizeByte;
    private String apkUrl;

    private String patchUrl;
    private String patchSize;
    private String patchMd5;

    private String downloadDir;

    private int upgradeType;
    private String tempFilePath;

    private boolean haveLocalApk;

    /**
     * checkUpgradeType must run first, since buildTempFilePath and isPatchPrimary both read
     * upgradeType. optInt and optString give 0 or "" for missing keys, so no field stays null
     * except downloadDir when null is passed.
     */
    public GameUpgradeInfo(String downloadDir, JSONObject json) {
        id = json.optString("id");
        packag = json.optString("packag");
        version = json.optString("version");
        versionCode = json.optInt("versioncode");
        dateline = DateUtil.formatDate(json.optInt("dateline"));
        compel = json.optInt("is_compel");
        updateMsg = json.optString("update_info");

        apkMd5 = json.optString("md5_file");
        apkSize = json.optString("size");
        apkSizeByte = json.optLong("size_byte");
        apkUrl = json.optString("downurl");

        patchUrl = json.optString("patch");
        patchSize = json.optString("patchSize");
        patchMd5 = json.optString("patchMd5");

        this.downloadDir = downloadDir;

        checkUpgradeType();
        buildTempFilePath(downloadDir);

        // In patch mode, the complete APK is looked for at the path without ".patch"; in APK mode,
        // at tempFilePath itself.
        if (isPatchPrimary()) {
            checkHaveLocalPatch(tempFilePath);
        } else {
            haveLocalApk = checkHaveLocalApk(tempFilePath);
            // When there is neither a matching complete APK nor a meta file holding apkMd5, the
            // partial file and the meta file are removed; a matching meta file keeps them.
            if (!haveLocalApk && !checkMeta(apkMd5)) {
                clearLocalSrc(tempFilePath);
            }
        }
    }

    private void buildTempFilePath(String downloadDir) {
        String suffix = isPatchPrimary() ? ".apk.patch" : ".apk";
        // E.g. directory "d" and package "a.b" give "d/a.b.apk.patch" for a patch, or "d/a.b.apk"
        // otherwise.
        tempFilePath = downloadDir + "/" + packag + suffix;
    }

    /**
     * Returns true only when the file exists, parses as an archive, has the server's versionCode,
     * and its MD5 equals apkMd5; any other case gives false.
     */
    private boolean checkHaveLocalApk(String path) {
        File file = new File(path);
        if (file.exists()) {
            PackageManager pk = OperateCenterConfig.getConfig().getAppContext().getPackageManager();
            PackageInfo pi = pk.getPackageArchiveInfo(path, 0);
            if (pi != null && pi.versionCode == this.versionCode) {
                String localApkMd5 = FileHash.md5(file);
                Logger.errorWithTag(TAG, "localApkMd5: " + localApkMd5 + ", onlineApkMd5: " + apkMd5);
                return apkMd5.equals(localApkMd5);
            }
        }
        return false;
    }

    private void checkHaveLocalPatch(String path) {
        // replace strips every ".patch", turning "d/a.b.apk.patch" into "d/a.b.apk". The APK found
        // there is checked against apkMd5, while the meta file is checked against patchMd5.
        String haveLocalApkPath = path.replace(".patch", "");
        this.haveLocalApk = checkHaveLocalApk(haveLocalApkPath);
        if (!this.haveLocalApk && !checkMeta(patchMd5)) {
            clearLocalSrc(path);
            clearLocalSrc(haveLocalApkPath);
        }
    }

    /**
     * Compares the whole content of the meta file with the expected hash exactly, so any extra
     * characters in the file make it differ.
     */
    private boolean checkMeta(String md5hash) {
        if (md5hash != null) {
            String localMd5 = FileUtil.readString(new File(downloadDir + "/" + UPGRADE_META_FILE));
            Logger.errorWithTag(TAG, "md5: localMd5 = " + md5hash + ": " + localMd5);
            return md5hash.equals(localMd5);
        }
        return false;
    }

    private void checkUpgradeType() {
        // A missing or empty "patch" value selects the full APK; anything else selects the patch.
        upgradeType = StringUtils.isEmpty(patchUrl) ? UPGRADE_PRIMARY_APK : UPGRADE_PRIMARY_PATCH;
    }

    /**
     * The meta file is always deleted, even when the given file is null or absent.
     */
    private void clearLocalSrc(File localFile) {
        if (localFile != null && localFile.exists()) {
            localFile.delete();
        }
        File metaFile = new File(downloadDir + "/" + UPGRADE_META_FILE);
        if (metaFile.exists()) {
            metaFile.delete();
        }
    }

    private void clearLocalSrc(String path) {
        clearLocalSrc(new File(path));
    }

    /**
     * 获得下载后的MD5HASH
     */
    public final String getApkMd5() {
        return apkMd5;
    }

    /**
     * 获得升级信息的日期
     */
    public final String getDate() {
        return dateline;
    }

    /**
     * 文件的下载地址
     */
    public final String getDownApkUrl() {
        return apkUrl;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    /**
     * 获得游戏大小  字符串格式
     */
    public final String getGameSize() {
        return apkSize;
    }

    public long getGameSizeByte() {
        return apkSizeByte;
    }

    public final String getId() {
        return id;
    }

    public final String getPatchMd5() {
        return patchMd5;
    }

    public final String getPatchSize() {
        return patchSize;
    }

    public final String getPatchUrl() {
        return patchUrl;
    }

    /**
     * 获得游戏的ID  package name
     */
    public final String getPkgName() {
        return packag;
    }

    /**
     * 获得临时文件存放路径
     */
    public final String getTempFilePath() {
        return tempFilePath;
    }

    /**
     * 获得游戏的更新信息
     */
    public final String getUpdateMsg() {
        return updateMsg;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    /**
     * 获得游戏的版本名称
     */
    public final String getVersion() {
        return version;
    }

    /**
     * 获得游戏的版本号  int格式
     */
    public int getVersionCode() {
        return versionCode;
    }


    public boolean haveLocalApk() {
        return haveLocalApk;
    }

    /**
     * 判断是否必须强制升级
     */
    public boolean isCompel() {
        // Only the value 1 counts as compulsory; 0, missing or any other number means optional.
        return compel == 1;
    }

    public boolean isPatchPrimary() {
        return upgradeType == GameUpgradeInfo.UPGRADE_PRIMARY_PATCH;
    }

    @Override
    public String toString() {
        return "GameUpgradeInfo: [" + id + ", " + packag + ", " + version + ", " + versionCode +
                ", " + dateline + ", (update info)" + updateMsg + ", (isCompel)" + compel + ", " +
                apkMd5 + "," + apkUrl + "," + apkSize + "," + apkSizeByte + ", (haveLocalApk)" + haveLocalApk + ", " +
                patchMd5 + "," + patchSize + ", " + patchUrl + ", "
                + tempFilePath + "]";
    }
}
