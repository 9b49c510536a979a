/*
 * Wraps one announcement JSON object and exposes its fields as strings through
 * ObjectData.getValue. Each getter reads one fixed key, so a missing key yields null after the
 * stack trace is printed. Nothing is cached: every call reads the wrapped object again.
 */
package rentebex.data;

import org.json.JSONObject;

public class AnnouncementData extends ObjectData {

	public AnnouncementData(JSONObject obj) {
		super(obj);
	}

	/**
	 * 获取类型
	 * 
	 * @return
	 */
	public String getTag() {
		return getValue("tag");
	}

	/**
	 * 获取展示类型为图片的图片地址
	 * 
	 * @return
	 */
	public String getImageV() {
		return getValue("imageV");
	}

	/**
	 * 获取展示类型为图片的图片地址
	 * 
	 * @return
	 */
	public String getImageH() {
		return getValue("imageH");
	}

	/**
	 * 获取展示类型为html的引用地址
	 * 
	 * @return
	 */
	public String getHtml() {
		return getValue("html");
	}

	/**
	 * 获取公告内容
	 * 
	 * @return
	 */
	public String getContent() {
		return getValue("content");
	}

	/**
	 * 获取公告点击后打开的地址
	 * 
	 * @return
	 */
	public String getUrl() {
		return getValue("url");
	}

	/**
	 * 获取公告标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return getValue("title");
	}

}
