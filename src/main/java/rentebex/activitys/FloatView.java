/*
 * Debug overlay that inflates a button whose click opens DebugHandler's tools. It adds itself as a
 * non-focusable 220x120 window at the top right, offset by x and y.
 */
package rentebex.activitys;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.handler.DebugHandler;

public class FloatView extends RelativeLayout {

	private WindowManager windowManager;
	private WindowManager.LayoutParams wmParams;
	private final Button mFloatIcon;


	public FloatView(Activity activity, int x,int y) {
		super(activity);
		//获取布局对象
		LayoutInflater.from(activity).inflate(R.layout.rentebex_floatview, this);
		mFloatIcon = (Button) findViewById(R.id.rentebex_float_icon);
		// Both checks call addFloatView; once the view sits in a window, the getParent guard makes
		// a second call add nothing.
		if(KengSDK.floatview1==null){
			addFloatView(activity,x,y);
		}
		if(KengSDK.floatview2==null){
			addFloatView(activity,x,y);
		}
	}

	/**
	 *
	 *功能描述：添加一个用于调试的悬浮按钮
	 */
	public void addFloatView(Activity activity, int x,int y){
		if (mFloatIcon != null && this.getParent() == null) {
			mFloatIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DebugHandler.showDebugTools();
				}
			});

			// 创建浮动的View
			windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
			// The window is not focusable so key input still reaches the activity below.
			wmParams.format = PixelFormat.RGBA_8888;
			// With RIGHT gravity, x is an offset from the screen's right edge and y an offset from
			// the top.
			wmParams.gravity = Gravity.RIGHT| Gravity.TOP;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Width and height are raw pixels, not dp.
			wmParams.width = 220;
			wmParams.height = 120;
			wmParams.y=y;
			wmParams.x=x;
			windowManager.addView(this, wmParams);
		}	
	}
}
