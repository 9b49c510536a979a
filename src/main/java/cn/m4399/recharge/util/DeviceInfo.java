package cn.m4399.recharge.util;

import cn.m4399.recharge.common.util.DeviceUtils;

/**
 * The recharge code's name for DeviceUtils.
 */
public class DeviceInfo extends DeviceUtils {
}
