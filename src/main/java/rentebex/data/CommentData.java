/*
 * Wraps one comment JSON object; each getter returns the string at a fixed key, for example
 * getUserName reads "nickname" and getZanNum reads "praiseCount".
 */
package rentebex.data;

import org.json.JSONObject;

public class CommentData extends ObjectData {

	public CommentData(JSONObject obj) {
		super(obj);
	}

	public String getCid() {
		return getValue("cid");
	}

	public String getComment() {
		return getValue("content");
	}

	public String getUserName() {
		return getValue("nickname");
	}

	public String getSex() {
		return getValue("man");
	}

	public String getZanNum() {
		return getValue("praiseCount");
	}
}
