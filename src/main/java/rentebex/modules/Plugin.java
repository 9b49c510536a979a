package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * 拓展插件。类名写在 kengpluginv2.config 的 "plugin" 中，由 PluginFactory 反射创建（公开无参构造函数）。
 * 插件的其它公开方法（参数均为String，0~5个）由 KengSDK.getPlugin().call(name, args...) 按名反射调用。
 */
public abstract class Plugin {

	/**
	 * Must stay public and take no arguments for PluginFactory's reflective creation.
	 */
	public Plugin() {
	}

	/**
	 * 创建后调用一次
	 */
	public abstract void onInit(CommonCallListener callListener);
}
