/*
 * Handles navigation and errors for the WebView. Any load error logs the failing URL and closes
 * the activity. An SSL error shows a dialog whose two buttons both cancel the load. Link clicks
 * are routed by the URL's prefix.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ZWebViewClient extends WebViewClient {

	private Activity _activity;

	public ZWebViewClient(Activity activity) {
		_activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		ZLog.warring("网页加载失败:" + failingUrl + "," + description + ","
				+ errorCode);
		_activity.finish();
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler,
			SslError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage("错误ssl证书无效");
		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ZLog.log("跳转处理：" + url);
		// Only URLs starting with http, which includes https, stay in the WebView. Anything else,
		// such as a custom scheme, opens as a deep link when Utils accepts it; otherwise a toast
		// is shown.
		if (url.indexOf("http") != 0) {

			if (Utils.cheakDeeplink(url)) {
				Utils.openDeeplink(url);
			} else {
				Utils.showLongToast("该应用暂不支持下载");
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true after loading the URL by hand means the WebView never follows the link on
		// its own.
		return true;
	}

}
