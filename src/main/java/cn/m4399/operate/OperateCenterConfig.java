/*
 * Holds the game's operate-centre settings as one static current instance. Each Builder fills its
 * own instance, and build() publishes that same instance. Setters called on that builder after
 * build() therefore still change what getConfig returns, and a later build() from another builder
 * replaces it. getConfig returns null until the first build().
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 运营中心配置：由 Builder 生成，最后一次 build() 的结果即为当前配置
 */
public class OperateCenterConfig {
    private static OperateCenterConfig config;

    private Context appContext;
    private boolean debugEnabled;
    /** 0 横屏，1 竖屏 */
    private int orientation;
    private boolean supportExcess;
    private String gameKey;
    private String gameName;

    private OperateCenterConfig() {
    }

    public static OperateCenterConfig getConfig() {
        return config;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public int getOrientation() {
        return orientation;
    }


    public String getGameKey() {
        return gameKey;
    }

    public String getGameName() {
        return gameName;
    }

    public static class Builder {
        private OperateCenterConfig built = new OperateCenterConfig();

        public Builder(Context context) {
            // Only the application context is stored, so the config does not keep the passed
            // activity alive.
            built.appContext = context.getApplicationContext();
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            built.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            built.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            built.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            built.gameKey = gameKey;
            return this;
        }

        public Builder setGameName(String gameName) {
            built.gameName = gameName;
            return this;
        }

        public OperateCenterConfig build() {
            config = built;
            return built;
        }
    }
}
