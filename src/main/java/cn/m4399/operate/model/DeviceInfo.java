/*
 * Holds a snapshot of device properties filled in by init(Context): screen size, model, OS
 * version, carrier, network type, storage path and device id. The udid is read from and written to
 * the DeviceManager store under "udid", so a value set in one run is read back by init in the
 * next. Until init runs, the string fields are null and the screen sizes are 0; extraInfo is only
 * ever set to an empty string.
 */
package cn.m4399.operate.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.util.Logger;

/**
 * 设备信息
 */
public class DeviceInfo {
    // PRIVATE
    private int screenWidth;
    private int screenHeight;
    private String model;
    private String extraInfo;
    private String osVersion;
    private String carrier;
    private String networkType;
    @SuppressLint("SdCardPath")
    private String storagePath;
    private String deviceId;
    private String udid;

    public static String getOsName() {
        return "Android";
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Must run before the getters are meaningful. It overwrites any path set earlier through
     * setStoragePath, and leaves udid null when nothing is stored.
     */
    public void init(Context ctx) {
        storagePath = DeviceUtils.getStoragePath(ctx);
        deviceId = DeviceUtils.getDeviceId(ctx);

        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(ctx);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        model = Build.MODEL;
        extraInfo = "";
        osVersion = Build.VERSION.RELEASE;
        carrier = DeviceUtils.getCarrier(ctx);
        networkType = DeviceUtils.getNetworkType(ctx);
        udid = DeviceManager.getInstance().getStored("udid", null);

        Logger.info("DeviceInfo inited: " + toString());
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    /**
     * @return device identifier
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Persists the value under the same "udid" key that init reads, so it survives restarts.
     */
    public void setUdid(String udid) {
        this.udid = udid;
        DeviceManager.getInstance().putStored("udid", this.udid);
    }

    /**
     * @return carrier name
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     * @return device model
     */
    public String getModel() {
        return model;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * @return storage path
     */
    public String getStoragePath() {
        return storagePath;
    }

    /**
     * @return connection type
     */
    public String getNetworkType() {
        return networkType;
    }

    /**
     * @return android os version
     */
    public String getOsVersion() {
        return osVersion;
    }

    public final String getUdid() {
        return udid;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public String toString() {
        // udid and extraInfo are not part of this text.
        return "DeviceInfo [" + storagePath + ", " + deviceId + ", " + screenWidth + ", " + screenHeight +
                ", " + model + ", " + osVersion + ", " + carrier + ", " + networkType + "]";
    }
}
