/*
 * An immutable name paired with an integer value. It is stored in Config as the model.
 */
package cn.m4399.recharge.model;

/**
 * 带名字的整数设置项。
 */
public class ConfigOption {
    private final String key;
    private final int value;

    public ConfigOption(String key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, key "mode" with value 2 prints as "mode=2".
        return key + "=" + value;
    }
}
