/*
 * Holds the payment configuration and product codes in a lazily created singleton and routes pay
 * requests to the default payment platform. initAppliction must run before getInstance returns
 * anything but null; constructing the handler loads the config and runs the init class named for
 * each configured platform. init separately hands the SDK platform names to PayFactory.
 */
package rentebex.handler;

import rentebex.config.PayCodeConfig;
import rentebex.config.PayConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayHandler {
	
	public PayConfig config;
	public PayCodeConfig payCodes;
	public PayHandler(){
		config = new PayConfig("kengpaysdkv2.config");
		payCodes = new PayCodeConfig();
		onInitAllPay();
	}
	
	private static PayHandler mPayHandler;
	
	public static PayHandler getInstance(){
		return mPayHandler;
	}
	
	public static void initAppliction(){
		PayFactory.init();
		if(mPayHandler == null){
			mPayHandler = new PayHandler();
		}
	}
	
	public void init() {
		PayFactory.initPay(config.getSDKPlatformNames());
	}
	
	private void onInitAllPay() {
		String[] pays = config.getInitPlatformNames();
		if(pays == null){
			ZLog.warring("读取支付映射配置表失败，配置表为空");
		}else{
			for(String name:pays){
				String className = config.getInitClassName(name);
				if(className != null){
					ApplicationInitFactory.initApplictionInitClass(className);
				}
			}
		}
	}
	
	
	/**
	 * 进行支付
	 */
	public void pay(int payId){
		ZLog.log("输出当前支付PayFactory.getDefaultPay()："+PayFactory.getDefaultPay());
		ZLog.log("输出当前支付上下文："+Utils.getContext());
		// With no default pay platform, the user gets a notice dialog instead of a payment.
		if(PayFactory.getDefaultPay() != null){
			PayFactory.getDefaultPay().pay(payId);
		}else{
			DialogHandler.getInstance().showDialog("温馨提醒","该游戏的支付通道已关闭或不可用。");
		}
	}
}
