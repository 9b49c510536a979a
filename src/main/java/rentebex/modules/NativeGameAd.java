/*
 * A native ad module receives its listener in onInit and exposes load state, show and close as
 * separate calls.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 原生（大盒子）广告，类名由 meta-data NATIVEAD_CLASSID 指定，由 NativeADSDK 反射创建。
 */
public abstract class NativeGameAd {

	public abstract void onInit(AdListener listener);

	public abstract boolean isLoaded();

	public abstract void onShow();

	public abstract void onClose();
}
