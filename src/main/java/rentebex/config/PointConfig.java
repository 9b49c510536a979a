package rentebex.config;

public class PointConfig {

	public String pointKey;
	public String planKey;
	public PlansConfig plan;
	public int type;

	private int count = 0;

	/**
	 * Increments on every call and is true on every interval-th call, e.g. interval 3 returns true
	 * on calls 3, 6, 9. An interval of 0 throws ArithmeticException.
	 */
	public Boolean canShow(int interval) {
		count++;
		if (count % interval == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void clearCount() {
		count = 0;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Maps codes 1 to 6 to a type name; any other value gives "none", which no plan lookup
	 * matches.
	 */
	public String getType() {
		String type_Val = "none";
		switch (type) {
		case 1:
			type_Val = "ad";
			break;
		case 2:
			type_Val = "start";
			break;
		case 3:
			type_Val = "banner";
			break;
		case 4:
			type_Val = "native";
			break;
		case 5:
			type_Val = "video";
			break;
		case 6:
			type_Val = "button";
			break;
		default:
			break;
		}

		return type_Val;
	}

	@Override
	public String toString() {

		// Requires plan to be set, and calls isAvailable, which can start ad loading.
		return "广告位:" + pointKey + "(" + (plan.isAvailable(getType()) ? "可用" : "不可用") + ")\n" + " 类型:" + getType() + "\n"
				+ " 权重方案:" + planKey + "\n[" + plan.toString() + "]";
	}

}
