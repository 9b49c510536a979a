/*
 * Wraps one product JSON object. getPrice parses the string at "price", so "9.99" gives 9.99f and
 * a missing key gives 0f.
 */
package rentebex.data;

import org.json.JSONObject;

public class ProductData extends ObjectData {

	public ProductData(JSONObject obj) {
		super(obj);
	}

	public String getPayID() {
		return getValue("productKey");
	}

	public String getName() {
		return getValue("name");
	}

	public String getDesc() {
		return getValue("description");
	}

	public float getPrice() {
		String price = getValue("price");
		return price == null ? 0f : Float.valueOf(price);
	}

}
