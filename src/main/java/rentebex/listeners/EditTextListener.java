package rentebex.listeners;

/**
 * 输入页文字变化回调
 */
public interface EditTextListener {

	/**
	 * @param text 输入框当前文字
	 */
	void getText(String text);
}
