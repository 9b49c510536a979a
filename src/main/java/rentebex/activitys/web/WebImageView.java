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
		if(_cacheIamge==null){
			_cacheIamge = new HashMap<String,Bitmap>();
		}
	}

	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(_cacheIamge==null){
			_cacheIamge = new HashMap<String,Bitmap>();
		}
	}
	
	private static Map<String,Bitmap> _cacheIamge;

	public void setUrl(final String url)
	{
		
		if(_cacheIamge.containsKey(url)){
			setImageBitmap(_cacheIamge.get(url));
		}else{
			ZLog.log("setUrl:" + url);

			ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>()
			{

				@Override
				public void onResponse(Bitmap bitmap)
				{
					setImageBitmap(bitmap);
					_cacheIamge.put(url, bitmap);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					
				}
			});
			ApiHandler.queue().add(request);
		}
		
	}
}
