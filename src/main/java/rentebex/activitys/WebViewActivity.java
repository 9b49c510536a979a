/*
 * Shows a web page inside the SDK. The URL and an optional background colour come from the
 * launching intent, and the page loads into the layout's WebView. JavaScript is enabled and a
 * ZJsObject is exposed to page scripts under the name kengsdk. ZWebChromeClient drives the
 * progress bar and ZWebViewClient handles navigation and load errors. The back image button and
 * the hardware back key both close the screen instead of going back through the page history.
 */
package rentebex.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import rentebex.activitys.web.ZJsObject;
import rentebex.activitys.web.ZWebChromeClient;
import rentebex.activitys.web.ZWebViewClient;
import rentebex.baseframe.kengsdk.R;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 内嵌网页界面
 */
public class WebViewActivity extends KengBaseActivity
{

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_web_view);
		webView = (WebView) findViewById(R.id.v_a_e_web);// 取得该控件
		// ZJsObject looks up the WebView and the back button through this activity, so it must be
		// built after setContentView.
		ZJsObject jsobj = new ZJsObject(this);
		webView.addJavascriptInterface(jsobj, "kengsdk");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new ZWebChromeClient(this));
		webView.setWebViewClient(new ZWebViewClient(this));
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		// A download starts only when the URL contains .apk anywhere, so a query such as ?f=a.apk
		// also matches; the activity then closes, and other downloads are only logged.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{

				ZLog.log("下载事件：" + url);

				if (url.indexOf(".apk") != -1)
				{
					Utils.showLongToast("正在下载...");
					Utils.donwloadApk(url);
					finish();
				}
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("color"))
		{
			webView.setBackgroundColor(intent.getIntExtra("color", Color.TRANSPARENT));
		}
		else
		{
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		// If the intent carries no url extra, getStringExtra returns null and that null is passed
		// to loadUrl.
		webView.loadUrl(intent.getStringExtra("url"));
		findViewById(R.id.v_a_e_backImgBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
