package cn.m4399.recharge.util.common;

import cn.m4399.recharge.common.util.DeviceUtils;

/**
 * The operate code's name for DeviceUtils.
 */
public class DeviceInfo extends DeviceUtils {
}
