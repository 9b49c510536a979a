/*
 * Mirrors page loading progress on the layout's progress bar, showing it while progress is below
 * 100 and hiding it at 100.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.ZLog;

public class ZWebChromeClient extends WebChromeClient
{

	private Activity _activity;
	private ProgressBar progress;

	public ZWebChromeClient(Activity activity)
	{
		_activity = activity;
		// The bar is looked up once, so the activity's content view must already be set when this
		// client is created.
		progress = (ProgressBar) _activity.findViewById(R.id.v_a_e_progressBar);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		progress.setProgress(newProgress);
		if (newProgress == 100)
		{
			progress.setVisibility(View.GONE);
		}
		else
		{
			progress.setVisibility(View.VISIBLE);
		}
		ZLog.log("WebView onProgress " + newProgress);
	}

}
