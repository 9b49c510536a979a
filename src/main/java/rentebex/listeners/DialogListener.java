package rentebex.listeners;

import rentebex.activitys.AlertDialog;

/**
 * 对话框按钮回调
 */
public interface DialogListener {

	/**
	 * 确定
	 */
	void onSure(AlertDialog dialog);

	/**
	 * 取消
	 */
	void onChannel();
}
