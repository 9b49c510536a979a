/*
 * Process-wide holder for device, game and user info, and for a small key-value store.
 * init(Context) must run before the storage or network helpers are used, because it sets the
 * context and the store. The package-private setters let OnlineConfigLoader copy online config
 * values into the game info. toJson serialises the whole state into the "device" request
 * parameter.
 */
package cn.m4399.operate.runtime;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.util.SettingsStore;

import java.util.HashMap;

/**
 * Description: Manage the device and sdk info.
 */

public class DeviceManager {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static DeviceManager instance;

    private Context context;
    private SettingsStore storage;

    /**
     * These start as empty objects, so the getters never return null. init re-initialises them,
     * and userInfo is replaced outright there.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    private GameInfo appInfo = new GameInfo();
    private UserInfo userInfo = new UserInfo();

    private DeviceManager() {
    }

    private String buildJson() {
        StringBuilder builder = new StringBuilder();
        OperateCenterConfig config = OperateCenterConfig.getConfig();

        // The JSON is assembled by string concatenation. Each entry writes its own trailing comma
        // up to DEBUG, and the NETWORK_TYPE entry adds its leading comma.
        builder.append("{")

                .append("\"DEVICE_IDENTIFIER\":\"")
                .append(deviceInfo.getDeviceId())
                .append("\",")

                .append("\"SCREEN_RESOLUTION\":\"" + deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight() + "\",")
                .append("\"DEVICE_MODEL\":\"" + deviceInfo.getModel() + "\",")
                .append("\"DEVICE_MODEL_VERSION\":\"" + deviceInfo.getExtraInfo() + "\",")
                .append("\"SYSTEM_VERSION\":\"" + deviceInfo.getOsVersion() + "\",")
                .append("\"PLATFORM_TYPE\":\"" + DeviceInfo.getOsName() + "\",")

                .append("\"GAME_KEY\":\"" + appInfo.getGameKey() + "\",")
                .append("\"CANAL_IDENTIFIER\":\"" + appInfo.getChannel() + "\",");

        // SERVER_SERIAL is included only when the user type is non-empty; otherwise the key is
        // left out entirely.
        if (!TextUtils.isEmpty(userInfo.getUserType())) {
            builder.append("\"SERVER_SERIAL\":\"" + userInfo.getUserType() + "\",");
        }

        builder.append("\"SDK_VERSION\":\"1.5.0\",");

        builder.append("\"GAME_VERSION\":\"" + appInfo.getVersionName() + "\",")
                .append("\"BID\":\"" + appInfo.getPackageName() + "\",")
                .append("\"IMSI\":\"" + deviceInfo.getCarrier() + "\",")
                .append("\"PHONE\":\"" + deviceInfo.getNetworkType() + "\",");

        // A null UDID is written as "" rather than the text null.
        String udid = deviceInfo.getUdid();
        builder.append("\"UDID\":\"" + (udid == null ? "" : udid) + "\",")
                .append("\"DEBUG\":\"" + config.isDebugEnabled() + "\"");

        // Refreshes the network type just before it is written, so NETWORK_TYPE reflects the
        // current connection. The value is held in deviceInfo's storagePath field.
        refreshNetworkType();

        builder.append(",\"NETWORK_TYPE\":\"" + deviceInfo.getStoragePath() + "\"}");
        return builder.toString();
    }

    public static DeviceManager getInstance() {
        // Creation is synchronized on the class, so concurrent first calls share a single
        // instance.
        synchronized (DeviceManager.class) {
            if (instance == null) {
                instance = new DeviceManager();
            }
        }

        return instance;
    }

    private void refreshNetworkType() {
        // Depends on the context set by init.
        String networkType = DeviceUtils.getNetworkType(context);
        deviceInfo.setStoragePath(networkType);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Get storage properties
     */
    public String getStored(String key, String defValue) {
        // storage is set only by init, so this must not be called before init.
        return storage.getString(key, defValue);
    }

    public void init(Context context) {
        // The context is kept for later network-type refreshes in buildJson.
        this.context = context;

        storage = new SettingsStore(context, "ope_sdk", "device");

        deviceInfo.init(context);
        appInfo.init(context);

        // Replaces any UserInfo set earlier with a fresh one whose uid is loaded from the context.
        userInfo = new UserInfo();
        userInfo.loadUid(context);
    }

    /**
     * Set the client id online from the configuration
     *
     * @param clientId client id
     */
    void setClientId(String clientId) {
        appInfo.setClientId(clientId);
    }

    /**
     * Save all properties into storage
     */
    public void saveAll(HashMap<String, String> properties) {
        // Does nothing before init or when the map is null.
        if (storage != null && properties != null) {
            storage.putValues(properties);
        }
    }

    public GameInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Set game id online from the configuration
     *
     * @param boxId game id
     */
    void setBoxId(String boxId) {
        appInfo.setBoxId(boxId);
    }

    /**
     * Put the property into storage
     */
    public void putStored(String key, String value) {
        if (storage != null) {
            storage.putValue(key, value);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    void setStoreUrl(String gameStoreUrl) {
        appInfo.setStoreUrl(gameStoreUrl);
    }

    public String toJson() {
        String json = buildJson();
        // Replaces each "}" so that UID lands before the closing brace. For example,
        // {…,"NETWORK_TYPE":"wifi"} becomes {…,"NETWORK_TYPE":"wifi","UID":"42"}. This holds only
        // while no field value contains that character.
        return json.replace("}",
                ",\"UID\":\"" + userInfo.getUid() + "\"}");
    }

    void setGameKey(String gameKey) {
        // The same online key is stored both as the union id and as the game key.
        appInfo.setUnionId(gameKey);
        appInfo.setGameKey(gameKey);
    }

    @Override
    public String toString() {
        // Logged by OnlineConfigLoader after an online config has been applied.
        String device = "Device: \n" + getDeviceInfo().toString();
        device += "\n" + getAppInfo().toString();
        device += "\n" + getUserInfo().toString();

        return device;
    }
}
