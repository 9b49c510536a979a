/*
 * An ImageView that loads a picture from a URL through the Volley queue from ApiHandler. Every
 * downloaded Bitmap goes into a static map shared by all instances, so after one successful fetch
 * the same URL is served from memory for the life of the process.
 */
package rentebex.activitys.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

import rentebex.handler.ApiHandler;
import rentebex.utils.ZLog;

public class WebImageView extends ImageView
{

	public WebImageView(Context context)
	{
		super(context);
		// Either constructor creates the shared cache only if no earlier instance has done so.
		if(_imageCache==null){
			_imageCache = new HashMap<String,Bitmap>();
		}
	}

	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(_imageCache==null){
			_imageCache = new HashMap<String,Bitmap>();
		}
	}
	
	private static Map<String,Bitmap> _imageCache;

	public void setUrl(final String url)
	{
		
		if(_imageCache.containsKey(url)){
			setImageBitmap(_imageCache.get(url));
		}else{
			ZLog.log("setUrl:" + url);

			// A max width and height of 0 ask Volley to decode the image at full size, in RGB_565
			// without alpha.
			ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>()
			{

				@Override
				public void onResponse(Bitmap bitmap)
				{
					setImageBitmap(bitmap);
					_imageCache.put(url, bitmap);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener()
			{

				// Failures are ignored: nothing is cached and the view keeps its current image, so
				// a later setUrl with the same URL tries again.
				@Override
				public void onErrorResponse(VolleyError error)
				{
					
				}
			});
			ApiHandler.queue().add(request);
		}
		
	}
}
