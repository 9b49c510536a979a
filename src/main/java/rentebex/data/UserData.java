/*
 * Holds the current user profile in a static field. init stores it and calls dataListener.onLogin
 * for non-null data or onError for null.
 */
package rentebex.data;

import rentebex.listeners.LoginDataListener;

public class UserData {
	
	public static UserData userData;
	public static LoginDataListener dataListener;
	
	
	/**
	 * 昵称
	 */
	public String nickName;
	public String openid;
	/**
	 * 头像地址
	 */
	public String avatar;
	public String sex;

	public static void init(UserData data) {
		userData = data;
		if(dataListener!=null){
			if(userData!=null){
				dataListener.onLogin();
			}else{
				dataListener.onError();
			}
		}
	}
}
