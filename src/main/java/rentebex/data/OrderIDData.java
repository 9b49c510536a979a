/*
 * Plain holder for one local order, with public mutable fields set by the constructor and a
 * readable toString for logs.
 */
package rentebex.data;

/**
 * 一笔本地订单。state：0 待发放道具，1 已发放，2 无效（OrderStateConfig.ERROR）。
 * PayOrderIDHandler 只保存 orderId、payid、state、time，恢复时由计费点补回商品信息。
 */
public class OrderIDData {

	public String orderId;
	/**
	 * 计费点ID
	 */
	public int payid;
	public String productName;
	public String desc;
	/**
	 * 金额（元）
	 */
	public float amount;
	public int state;
	/**
	 * 下单时间 yyyy-MM-dd HH:mm:ss
	 */
	public String time;

	public OrderIDData(String orderId, int payid, String productName, String desc, float amount, int state,
			String time) {
		this.orderId = orderId;
		this.payid = payid;
		this.productName = productName;
		this.desc = desc;
		this.amount = amount;
		this.state = state;
		this.time = time;
	}

	@Override
	public String toString() {
		// For example, order A1 at billing point 3 for Gem, 6 yuan, state 0 prints as
		// 订单:A1(计费点:3,Gem,6.0元,状态:0, followed by the time; desc is left out.
		return "订单:" + orderId + "(计费点:" + payid + "," + productName + "," + amount + "元,状态:" + state + ","
				+ time + ")";
	}
}
