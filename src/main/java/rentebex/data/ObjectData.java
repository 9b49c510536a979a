/*
 * Base wrapper over a JSONObject that turns typed lookups into plain return values: each getter
 * catches the JSONException, prints it and returns a default instead.
 */
package rentebex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectData {

	private JSONObject _obj;

	public ObjectData(JSONObject obj) {
		_obj = obj;
	}

	/**
	 * Returns null when the key is absent. The wrapped object must be non-null, since only
	 * JSONException is caught.
	 */
	public String getValue(String key) {
		String value = null;
		try {
			value = _obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getInt(String key) {
		int value = 0;
		try {
			value = _obj.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public float getFloat(String key) {
		float value = 0;
		try {
			value = (float) _obj.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns false, not null, when the key is missing or the value is not a boolean.
	 */
	public Boolean getBoolean(String key) {
		Boolean value = false;
		try {
			value = _obj.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public String toString() {
		if (_obj != null)
			return _obj.toString();
		else
			return super.toString();
	}

}
