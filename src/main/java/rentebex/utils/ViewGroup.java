/*
 * Builds a RelativeLayout that fills its parent, attaches it over the current Activity's content
 * with addContentView, and returns it so callers can place views inside it. The second overload
 * also chooses top or bottom, horizontally centred placement from a gravity string.
 */
package rentebex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class ViewGroup{

	/**
	 * The context argument is ignored; Utils.getContext() must return an Activity or the cast throws
	 * ClassCastException.
	 */
	public  static RelativeLayout getContainer(Context context){
		RelativeLayout	container = new RelativeLayout(Utils.getContext());
		Activity activity =(Activity)Utils.getContext();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		// Each call adds another layer on top of whatever content the Activity already shows.
		activity.addContentView(container, params);	
		return container;
	}

	public  static RelativeLayout getContainer(Context context,String gravity){
		RelativeLayout	container = new RelativeLayout(context);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// A null gravity throws NullPointerException here, and matching is case-sensitive, so
		// "bottom" falls through to the else branch.
		if(gravity.equals("BOTTOM")){
			ZLog.log("横幅广告底部展示");
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}else if(gravity.equals("TOP")){
			ZLog.log("横幅广告顶部展示");
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		}else{
			// Any other value, for example "CENTER", gets the same bottom placement as "BOTTOM".
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		
		// context must be an Activity, since addContentView exists only there.
		Activity activity =(Activity)context;
		activity.addContentView(container, params);	
		
		return container;
	}
}
