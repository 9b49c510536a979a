/*
 * Gathers the running game's identity at startup. Name and key come from application meta-data,
 * falling back to OperateCenterConfig. Package name, version and APK path come from the package
 * manager. The channel comes from the stored settings, or from a scan of the APK's zip entries
 * when none is stored and the manifest flag allows it. init must run before the getters; until
 * then only the package name, version name and APK path hold defaults ("" and 0). The setters for
 * client ID, union ID, box ID and store URL write through to DeviceManager, so the next init
 * reloads them.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.util.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Game information, should be filled once application started.
 */
public class GameInfo {
    // CONSTANTS
    private static final String KEY_GAME_KEY = "gamekey";
    private static final String KEY_NAME = "name";
    private static final String PRE_CHANNEL_IDENTIFIER = "CANAL_IDENTIFIER";
    private static final String SETTING_ID_CLIENT_ID = "client_id";
    private static final String SETTING_ID_GAME_UNION = "game_union";
    private static final String SETTING_ID_BOX_ID = "game_box_id";
    private static final String SETTING_ID_STORE_URL = "game_store_url";

    // PRIVATE
    private String gameName;
    private String gameKey;
    private String unionId;
    private String channel;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String apkPath;
    private String clientId;
    private String boxId;

    /**
     * Stays -1 until setAppType is called; it is read only by toString.
     */
    private int appType = -1;
    private boolean debuggable;
    private String storeUrl;

    public GameInfo() {
        packageName = "";
        versionName = "";
        versionCode = 0;
        apkPath = "";
    }

    /**
     * 读取游戏的配置数据
     *
     * @param c context
     * @param key the key
     * @return the value as string, or null
     */
    private String readGameMeta(Context c, String key) {
        // Returns null when the meta-data key is absent, which readGameKey and readGameName use as
        // the signal to fall back to OperateCenterConfig.
        Object data = DeviceUtils.getMetaData(c, key);
        return data == null ? null : data.toString();
    }

    private void saveSetting(String key, String value) {
        DeviceManager.getInstance().putStored(key, value);
    }

    public String getChannel() {
        return channel;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * Reads a boolean manifest meta-data flag. The result is false when the flag is absent, the
     * meta-data bundle is null, or the package lookup fails.
     */
    private boolean isMultiChannelEnabled(Context context) {
        boolean enabled = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                enabled = ai.metaData.getBoolean("FTNN_FLAG_ENABLE_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorIfDebuggable("Multi-channel distribution disabled!");
        }
        Logger.info("Enabled multi channel distribution ? " + enabled);
        return enabled;
    }

    private String readGameKey(Context ctx) {
        String key = readGameMeta(ctx, KEY_GAME_KEY);
        return key == null ? OperateCenterConfig.getConfig().getGameKey() : key;
    }

    private String readGameName(Context ctx) {
        String name = readGameMeta(ctx, KEY_NAME);
        return name == null ? OperateCenterConfig.getConfig().getGameName() : name;
    }

    /**
     * 通过读取游戏的apk包的ZipEntry项名称判断渠道标识
     *
     * @param apkPath apk path
     * @return channel name
     */
    private String detectChannel(String apkPath) {
        Logger.info("Start at: " + System.currentTimeMillis());
        String channelName = "";
        try {

            // 利用ZIP文件读取apk包内容而不是解压
            ZipFile zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                // Takes the first directory entry of size 0 whose name contains the assets prefix
                // string. The channel is the text between the first '_' and the last '/', e.g. an
                // entry "<prefix>_chan/" gives "chan". On an IOException the empty string is
                // returned.
                if (zipEntry.isDirectory() && zipEntry.getSize() == 0
                        && name.contains("assets/m4399")) {
                    channelName = name.substring(name.indexOf('_') + 1, name.lastIndexOf("/"));
                    break;
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.errorIfDebuggable("End at: " + System.currentTimeMillis() + ", " +
                "detect channel name: " + channelName);
        return channelName;
    }

    /**
     * Only a non-empty result is stored, so a failed detection is retried on the next launch,
     * while a success lets later launches skip the zip scan.
     */
    private String detectAndSaveChannel(String apkPath) {
        String detected = detectChannel(apkPath);
        if (!TextUtils.isEmpty(detected)) {
            DeviceManager.getInstance().putStored(PRE_CHANNEL_IDENTIFIER, detected);
        }
        return detected;
    }

    /**
     * Stores the game key under "GAME_KEY" and the client ID under its setting key in one saveAll
     * call.
     */
    private void saveIdentifiers() {
        HashMap<String, String> toBeSaved = new HashMap<>();
        toBeSaved.put("GAME_KEY", gameKey);
        toBeSaved.put(SETTING_ID_CLIENT_ID, clientId);
        DeviceManager.getInstance().saveAll(toBeSaved);
    }

    /**
     * Order matters: apkPath must be filled from ApplicationInfo before channel detection reads
     * it, and the stored IDs must be loaded before saveIdentifiers writes clientId back.
     */
    public void init(Context ctx) {
        gameName = readGameName(ctx);
        gameKey = readGameKey(ctx);

        PackageInfo packageInfo = DeviceUtils.getPackageInfo(ctx);
        if (null != packageInfo) {
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        }
        ApplicationInfo info = DeviceUtils.getApplicationInfo(ctx);
        if (null != info) {
            apkPath = info.sourceDir;
        }

        // Detection runs only while no channel is stored yet and multi-channel is enabled.
        channel = DeviceManager.getInstance().getStored(PRE_CHANNEL_IDENTIFIER, "");
        // Because of short-circuit evaluation, the manifest flag is checked only when no channel
        // is stored yet.
        if (TextUtils.isEmpty(channel) && isMultiChannelEnabled(ctx)) {
            channel = detectAndSaveChannel(apkPath);
        }

        // Cares nothing when it's empty.
        clientId = DeviceManager.getInstance().getStored(SETTING_ID_CLIENT_ID, "");
        unionId = DeviceManager.getInstance().getStored(SETTING_ID_GAME_UNION, "");
        boxId = DeviceManager.getInstance().getStored(SETTING_ID_BOX_ID, "");
        storeUrl = DeviceManager.getInstance().getStored(SETTING_ID_STORE_URL, "");

        Logger.info("GameInfo inited: " + toString());

        // Runs after clientId is loaded, so it writes back the stored client ID together with the
        // current game key.
        saveIdentifiers();
    }

    /**
     * Setters for client ID, union ID, box ID and store URL also persist the value.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
        saveSetting(SETTING_ID_CLIENT_ID, clientId);
    }

    /**
     * Kept in memory only and not persisted.
     */
    public void setDebuggable(boolean debug) {
        this.debuggable = debug;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
        saveSetting(SETTING_ID_BOX_ID, this.boxId);
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
        saveSetting(SETTING_ID_STORE_URL, this.storeUrl);
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Unlike the other setters, this one does not persist; the key is stored only when init calls
     * saveIdentifiers.
     */
    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
        saveSetting(SETTING_ID_GAME_UNION, unionId);
    }

    /**
     * 获取游戏包名
     */
    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    @Override
    public String toString() {
        return "GameInfo: [" + gameName + ", " + gameKey + ", " + unionId +
                ", " + channel + ", " + packageName + ", " + versionName + ", " + versionCode +
                ", " + apkPath + ", " + appType + ", " +
                clientId + ", " + boxId + "]";
    }
}
