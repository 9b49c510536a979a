/*
 * Holds the SDK's process-wide settings in one lazily created instance whose getters all delegate
 * to a ConfigManager.Config. The nested builder collects values into its own Config through
 * chained setters. build passes that Config to ConfigManager.apply and then logs the singleton.
 * Builder values reach the getters only once build has run.
 */
package cn.m4399.recharge;

import cn.m4399.recharge.core.settings.ConfigManager;
import cn.m4399.recharge.model.ConfigOption;
import cn.m4399.recharge.util.Logger;

public final class RechargeSettings {

    /**
     * Created on the first getInstance call and then shared by every caller in the process.
     */
    private static RechargeSettings instance;

    private RechargeSettings() {
    }

    public static RechargeSettings getInstance() {
        if (null == instance) {
            instance = new RechargeSettings();
        }
        return instance;
    }

    /**
     * Every getter throws until setConfig supplies a config, which RechargeSettingsBuilder.build
     * does (through ConfigManager.apply).
     */
    private ConfigManager.Config config;

    public final ConfigOption getConfigModel() {
        return config.getModel();
    }

    public void setConfig(ConfigManager.Config config) {
        this.config = config;
    }

    public void setDebugMode(boolean isDebug) {
        // Writes into the shared config, so it changes what isDebug returns from then on; a config
        // must already be set.
        config.setDebug(isDebug);
    }

    public final String getAppId() {
        return config.getAppId();
    }

    public final String getAppKey() {
        return config.getAppKey();
    }

    public final String getServerUrl() {
        return config.getServerUrl();
    }

    public final int getOrientation() {
        return config.getOrientation();
    }

    public final int getChannelId() {
        return config.getChannelId();
    }

    public final int getPayDefault() {
        return config.getPayDefault();
    }

    public final boolean isDebug() {
        return config.isDebug();
    }

    @Override
    public String toString() {
        // Also needs a config; the log line in build calls this through getInstance.
        return "RechargeSettings: " + config.toString();
    }

    public static class RechargeSettingsBuilder {

        /**
         * Each builder has its own ConfigManager and Config; the setters fill this Config, and
         * only build passes it on.
         */
        private ConfigManager settings = new ConfigManager();
        private ConfigManager.Config config = new ConfigManager.Config();

        public RechargeSettingsBuilder setAppId(int appId) {
            config.setAppId(appId);
            return this;
        }

        public RechargeSettingsBuilder setAppKey(String appKey) {
            config.setAppKey(appKey);
            return this;
        }

        public RechargeSettingsBuilder setNamedIntOption(String key,
                                                         int value) {
            // The key and value are wrapped together in a ConfigOption.
            config.setNamedIntOption(new ConfigOption(key, value));
            return this;
        }

        public RechargeSettingsBuilder setRechargeDebug(boolean isOpenRechargeDebug) {
            config.setRechargeDebug(isOpenRechargeDebug);
            return this;

        }

        /**
         * The builder must be fully configured before this call.
         */
        public void build() {
            settings.apply(config);

            Logger.errorIfDebuggable("After RechargeSettings created: "
                    + getInstance());
        }

        public RechargeSettingsBuilder setPayType(int defaultPayType) {
            // Only 0, 1, 6 and 7 are stored. setPayType(3), for example, is ignored, so the
            // builder keeps any earlier value while still returning itself for chaining.
            if (defaultPayType == 0
                    || defaultPayType == 1
                    || defaultPayType == 6
                    || defaultPayType == 7) {
                config.setPayType(defaultPayType);
            }

            return this;
        }

        public RechargeSettingsBuilder setServer(String server) {
            config.setServer(server);
            return this;
        }

        public RechargeSettingsBuilder setChecked(boolean isChecked) {
            config.setChecked(isChecked);
            return this;
        }

        public RechargeSettingsBuilder setScale(int scale) {
            config.setScale(scale);
            return this;
        }

        public RechargeSettingsBuilder setActivity(String activity) {
            config.setActivity(activity);
            return this;
        }

        public RechargeSettingsBuilder setDebug(boolean isDebug) {
            config.setDebug(isDebug);
            return this;
        }

        public RechargeSettingsBuilder setChannelId(int channelId) {
            config.setChannelId(channelId);
            return this;
        }

        public RechargeSettingsBuilder setCookie(String cookie) {
            config.setCookie(cookie);
            return this;
        }

        public RechargeSettingsBuilder setHost(String host) {
            config.setHost(host);
            return this;
        }
    }
}
