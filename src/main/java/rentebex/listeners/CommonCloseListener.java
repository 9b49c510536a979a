/*
 * Single callback fired when a screen is closed, carrying no result.
 */
package rentebex.listeners;

/**
 * 界面关闭回调
 */
public interface CommonCloseListener {

	void onClose();
}
