/*
 * Turns the server's reply to a game upgrade check into a local status code and message. The
 * constructor maps the reply code "101" to 0 and deletes cached upgrade files, "100" to 1 with a
 * parsed GameUpgradeInfo, "87" to 2, and "86" to 16. Any other code becomes 17 with a generic
 * error text. toUpgradeInfo then flattens the result, with or without upgrade details, into the
 * UpgradeInfo handed to callers.
 */
package cn.m4399.operate.model;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.recharge.util.ResourceHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * 检查游戏升级结果
 */
public class CheckApkResult {
    // service error code
    private int code;

    // service error message
    private String message;

    /**
     * Set only in the "100" branch and null otherwise; toUpgradeInfo tests this null to choose the
     * short form.
     */
    private GameUpgradeInfo upgradeInfo;

    /**
     * The message argument is a resource key resolved through ResourceHelper, not literal text.
     */
    public CheckApkResult(int code, String message) {
        this.code = code;
        this.message = ResourceHelper.getString(message);
    }

    /**
     * dirPath is the upgrade download directory; it is passed on for cleanup or to
     * GameUpgradeInfo. optString yields an empty string for a missing code, which falls through to
     * the else branch.
     */
    public CheckApkResult(String dirPath, JSONObject json) {
        String code = json.optString("code");
        String message = json.optString("message");
        JSONObject result = json.optJSONObject("result");

        if ("101".equals(code)) {
            this.code = 0;
            this.message = message;
            //清除本地包
            clearLocalFiles(dirPath);
        } else if ("100".equals(code)) {
            this.code = 1;
            this.message = message;
            upgradeInfo = new GameUpgradeInfo(dirPath, result);
        } else if ("87".equals(code)) {
            this.code = 2;
            this.message = message;
        } else if ("86".equals(code)) {
            this.code = 16;
            this.message = message;
            // Appends the detail text from result, e.g. message "fail" with result message "busy"
            // gives "fail, busy".
            if (result != null && !result.isNull("message")) {
                this.message += ", " + result.optString("message");
            }
        } else {
            this.code = 17;
            this.message = ResourceHelper.getString("m4399_ope_update_result_check_error");
        }
    }

    /**
     * Deletes only regular files directly inside path, without recursion, whose path ends in
     * ".patch", ".apk" or "meta"; the last also matches the ".upgrade_meta" file. Returns quietly
     * when listFiles gives null, as for a missing directory.
     */
    private void clearLocalFiles(String path) {
        File file = new File(path);
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File localFile : listFiles) {
            if (localFile.isFile()) {
                String name = localFile.getPath();
                if (name.endsWith(".patch") || name.endsWith(".apk")
                        || name.endsWith("meta")) {
                    localFile.delete();
                }
            }
        }
    }

    /**
     * GETTER
     */
    public int getCode() {
        return code;
    }

    public GameUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public UpgradeInfo toUpgradeInfo() {
        if (upgradeInfo == null) {
            return new UpgradeInfo(code, message);
        } else {
            // The size shown is the patch size when a patch is offered, else the full APK size;
            // the full size is passed separately as well.
            String size = upgradeInfo.isPatchPrimary() ? upgradeInfo.getPatchSize() : upgradeInfo.getGameSize();
            boolean isCompel = upgradeInfo.isCompel();
            boolean haveLocalApk = upgradeInfo.haveLocalApk();
            return new UpgradeInfo(code, message, upgradeInfo.getUpgradeType(), upgradeInfo.getVersion(),
                    String.valueOf(upgradeInfo.getVersionCode()), upgradeInfo.getUpdateMsg(), upgradeInfo.getDate(),
                    size, upgradeInfo.getGameSize(), isCompel, haveLocalApk);
        }
    }

    @Override
    public String toString() {
        return "CheckApkResult: [ " + code + ", " + message + ", " + upgradeInfo + "]";
    }
}
