/*
 * Object exposed to the page's JavaScript. Its @JavascriptInterface methods let the page close the
 * activity, hide or show the back button, and register, through pay, the name of a JavaScript
 * function. callBack later calls that function from Java, and getHide reads the hidden flag.
 */
package rentebex.activitys.web;

import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import rentebex.activitys.WebViewActivity;
import rentebex.baseframe.kengsdk.R;

public class ZJsObject
{

	private WebViewActivity _activity;
	private String _callBack;
	private WebView _webView;
 

	public ZJsObject(WebViewActivity activity)
	{
		this._activity = activity;
		_webView = (WebView) activity.findViewById(R.id.v_a_e_web);
		_isHidden =false;
	}

	@JavascriptInterface
	public void pay(int price, String info)
	{
  
		// Only info is kept, as the name of the JavaScript function to call; price is not used
		// here.
		_callBack = info;
		 
	}

	public void callBack(Boolean state, int price)
	{
		Log.i("KengSDK","JAVA Call JS "+state+" " + price);
		// Builds a javascript: URL; for example, the name onPay with state true and price 600
		// gives javascript:onPay(true,600). If pay was never called, the name part is null.
		_webView.loadUrl("javascript:"+_callBack+"("+state+","+price+")");
	}
	
	@JavascriptInterface
	public void closeWindow(){
		_activity.finish();
	}
	
	private Boolean _isHidden;

	@JavascriptInterface
	public void hideBackButton(){
		_isHidden = true;
		setBackButton(View.GONE);
	}
	
	public Boolean getHide(){
		return _isHidden;
	}
	
	@JavascriptInterface
	public void showBackButton(){
		_isHidden = false;
		setBackButton(View.VISIBLE);
	}

	/*页面脚本在桥接线程中调用，界面改动交给UI线程*/
	private void setBackButton(final int visibility){
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_activity.findViewById(R.id.v_a_e_backImgBtn).setVisibility(visibility);
			}
		});
	}
	
}
