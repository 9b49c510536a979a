/*
 * Holds the result of an upgrade check. Every instance has a result code and message; the long
 * constructor adds the new version's details, whether the update is forced, and whether an install
 * package is already on the device.
 */
package cn.m4399.operate;

/**
 * 游戏升级检查的结果：结果码与提示；有新版本时带上版本、大小、是否强制更新、本地是否已有安装包
 */
public class UpgradeInfo {
    private int resultCode;
    private String resultMessage;
    private int upgradeType;
    private String version;
    private String versionCode;
    private String updateMsg;
    private String date;
    private String size;
    private String gameSize;
    private boolean isCompel;
    private boolean haveLocalApk;

    /**
     * Used when there is no version detail; the other fields keep their defaults of 0, null and
     * false.
     */
    public UpgradeInfo(int code, String message) {
        this.resultCode = code;
        this.resultMessage = message;
    }

    public UpgradeInfo(int code, String message, int upgradeType, String version, String versionCode,
                       String updateMsg, String date, String size, String gameSize, boolean isCompel,
                       boolean haveLocalApk) {
        this(code, message);
        this.upgradeType = upgradeType;
        this.version = version;
        this.versionCode = versionCode;
        this.updateMsg = updateMsg;
        this.date = date;
        this.size = size;
        this.gameSize = gameSize;
        this.isCompel = isCompel;
        this.haveLocalApk = haveLocalApk;
    }
}
