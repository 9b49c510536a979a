package rentebex.modules;

/**
 * 可加载、可展示的广告。实现类须有公开的无参构造函数（反射创建）。
 */
public abstract class BaseAd implements ZAd {

	/**
	 * 广告是否已加载完成，可以展示
	 */
	public abstract boolean isLoaded();

	/**
	 * 加载（或重新加载）广告
	 */
	public abstract void onLoad();

	/**
	 * 展示广告
	 */
	public abstract void onShow();
}
