/*
 * Holds the recharge SDK's settings in a mutable Config object and passes it on to the
 * RechargeSettings singleton through apply. The setters fill in the fields and the getters read
 * them back. The fields checked, activity, cookie and host are only written here and printed by
 * toString.
 */
package cn.m4399.recharge.core.settings;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.ConfigOption;

/**
 * 充值 SDK 的设置：由 RechargeSettingsBuilder 填写，apply 后由 RechargeSettings 读取。
 */
public class ConfigManager {

    /**
     * Passes the same Config reference to RechargeSettings.getInstance(), so call apply once the
     * setters have run.
     */
    public void apply(Config config) {
        RechargeSettings.getInstance().setConfig(config);
    }

    /**
     * A plain holder with no validation. A field that is never set stays at null, 0 or false,
     * except orientation.
     */
    public static class Config {
        /**
         * Set through setNamedIntOption. It is read only by getModel and toString.
         */
        private ConfigOption model;
        /** 游戏的 app id。 */
        private String appId;
        /** 游戏的 key。 */
        private String appKey;
        /**
         * Set through setServer and read by getServerUrl.
         */
        private String serverUrl;
        /** 充值页面的屏幕方向（ActivityInfo 的值，setScale），默认不指定。 */
        private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        /**
         * Set through setChannelId. PayChannel.buildRequest sends it as "channel_id".
         */
        private int channelId;
        /** 默认支付方式，0 为没有。 */
        private int payDefault;
        /**
         * Written by both setDebug and setRechargeDebug.
         */
        private boolean debug;
        private boolean checked;
        private String activity;
        private String cookie;
        private String host;

        public ConfigOption getModel() {
            return model;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getChannelId() {
            return channelId;
        }

        public int getPayDefault() {
            return payDefault;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        /**
         * Takes a number and stores its decimal text, so 12345 becomes "12345". getAppId therefore
         * returns a String.
         */
        public void setAppId(int appId) {
            this.appId = String.valueOf(appId);
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        /**
         * Stores the given option as the model field.
         */
        public void setNamedIntOption(ConfigOption model) {
            this.model = model;
        }

        /** 是否打开充值调试，即 debug。 */
        public void setRechargeDebug(boolean debug) {
            this.debug = debug;
        }

        public void setPayType(int payDefault) {
            this.payDefault = payDefault;
        }

        public void setServer(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Despite its name, this sets orientation. The value is expected to be one of the
         * ActivityInfo.SCREEN_ORIENTATION_* constants.
         */
        public void setScale(int orientation) {
            this.orientation = orientation;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            // Prints every field. The model prints through ConfigOption.toString as key=value, and
            // an unset reference prints as "null".
            return "Config[appId=" + appId + ", appKey=" + appKey + ", server=" + serverUrl + ", host=" + host
                    + ", orientation=" + orientation + ", channelId=" + channelId + ", payDefault=" + payDefault
                    + ", debug=" + debug + ", checked=" + checked + ", activity=" + activity + ", cookie=" + cookie
                    + ", model=" + model + "]";
        }
    }
}
