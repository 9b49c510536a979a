/*
 * Builds and shows a custom modal dialog from an inflated layout, with an optional title, message,
 * text field, list and one or two buttons, or a full-screen log viewer when
 * DialogHandler.isShowBtuList is set. A builder overload must run first, because it inflates the
 * view, looks up the widgets, creates the Dialog and hides everything through setGone. The chained
 * setters then fill widgets and raise show flags. show() turns the flagged widgets visible in
 * setLayout and keeps the navigation bar hidden. In log mode, three buttons swap the second list
 * between the ZLog collections.
 */
package rentebex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.DialogHandler;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class AlertDialog {
	private Context mContext;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private EditText edit_text;//用户操作框
	private Button btn_neg;
	private Button btn_pos;
	private ImageView line;
	private ListView listview;
	private ListView listview2;
	private LinearLayout lLayout_bg;
	
	private LinearLayout lLayout_loglist;
	private Button btuVerbose,btuError,btuWarn;
	/**
	 * Root of the most recently inflated layout, exposed so callers can look up extra views of a
	 * custom layout passed to builder.
	 */
	public View currentView;
	
	private Display display;

	/**
	 * Show flags are raised by the setters, cleared by setGone and read only by setLayout when
	 * show() runs.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showEdit=false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	 /**
	  * Static, so one value is shared by every AlertDialog instance; each builder call resets it
	  * to null and getEditMsg refreshes it from the current field.
	  */
	 private static String  editMsg;

	
	
	/**
	 * The default display captured here supplies the width for the 85% sizing done in the builder
	 * overloads.
	 */
	public AlertDialog(Context context) {

		this.mContext = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Needs the log buttons found by builder(int); it is only called from there in log mode, after
	 * listview2 and the log list have been made visible.
	 */
	public void setLogButtonListeners() {
		

		
		btuVerbose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				for(int i =0;i<ZLog.logs.size();i++){
					if(ZLog.logs.get(i).equals("支付")){
						ZLog.log("啦啦啦啦啦啦"+ZLog.logs.get(i).getBytes().toString());
					}
				}
				// Each button replaces the contents of listview2 with one ZLog collection, or with
				// the empty-content message when that collection is empty.
				setListView(ZLog.logs);
			}
		});
		btuWarn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListView(ZLog.warrings);
				
			}
		});
		btuError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListView(ZLog.errors);

						
			}
		});
	}

	/**
	 * Only switches views to visible; anything not flagged stays hidden because the builder
	 * already ran setGone, so calling setters after show() has no effect until show() runs again.
	 */
	private void setLayout() {
		// With neither title nor message set, an empty but visible title still takes up its row in
		// the layout.
		if (!showTitle && !showMsg) {
			txt_title.setText("");
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		
		if(showEdit){
			edit_text.setVisibility(View.VISIBLE);
		}

		// With no button configured, a blank positive button with a do-nothing listener is shown
		// in its place.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText("");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.rentebex_alert_dialog_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		// With two buttons, the positive one gets the right-side background and the negative one
		// the left-side background; a single button keeps its own side's background.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_green);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.rentebex_alert_dialog_left_selector);
		}

		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_green);
		}

		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.rentebex_alert_dialog_left_selector);
		}
	}

	/**
	 * Uses the default alert layout; the log-mode path below requires that layout to contain the
	 * log list and log buttons.
	 */
	public AlertDialog builder() {
		return builder(R.layout.rentebex_alertdialog);
	}
	
	public AlertDialog builder(int layoutViewId) 
	{
		// Full screen size in pixels, taken from Utils.getContext() rather than mContext; it is
		// used only for the log-mode size.
		final WindowManager manager = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
    	manager.getDefaultDisplay().getMetrics(outMetrics);
    	int width = outMetrics.widthPixels;
    	int height = outMetrics.heightPixels;
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(layoutViewId, null);
		//保存里的引用
		currentView = view;
		
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		lLayout_loglist= (LinearLayout) view.findViewById(R.id.dialog_loglist);
		btuVerbose = (Button) view.findViewById(R.id.dialog_logverbose);
		btuWarn = (Button) view.findViewById(R.id.dialog_logwarn);
		btuError = (Button) view.findViewById(R.id.dialog_error);
		line = (ImageView) view.findViewById(R.id.dialog_line);
		lLayout_bg.setEnabled(false);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		
		edit_text=(EditText) view.findViewById(R.id.edit_msg);
		// Clears any text stored by an earlier dialog, since the field is static.
		editMsg=null;
		
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		listview = (ListView) view.findViewById(R.id.listview);	
		listview2= (ListView) view.findViewById(R.id.listview2);
		// Hides every widget and clears all show flags, so only what the caller sets afterwards
		// appears.
		setGone();
		// 定义Dialog布局和参数
		if(DialogHandler.isShowBtuList)
		{
			// Both branches build a non-cancelable dialog from the same view; only the theme
			// differs.
			dialog = new Dialog(mContext, R.style.kengsdk_android_p_translucent);
			dialog.setCancelable(false);
			dialog.setContentView(view);		
		}
		else {
		    dialog = new Dialog(mContext, R.style.AlertDialogStyle);
			dialog.setCancelable(false);
			dialog.setContentView(view);
		}
		if(DialogHandler.isShowBtuList){
			lLayout_loglist.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			setLogButtonListeners();
			// Log mode stretches the background to the whole screen, e.g. 1080×1920; otherwise it
			// is 85% of the display width (1080 px gives 918) with content height.
			lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		}else {
			// 调整dialog背景大小
			lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		
		return this;
	}
	
	/**
	 * Variant with a text field whose length may be capped; it skips the log widgets and
	 * listview2, so it never builds the log viewer.
	 */
	public AlertDialog builder(int layoutViewId,final String textLength) 
	{
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(layoutViewId, null);
		//保存里的引用
		currentView = view;
		
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		lLayout_bg.setEnabled(false);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		
		edit_text=(EditText) view.findViewById(R.id.edit_msg);
		// A non-empty textLength must parse as an int, or Integer.parseInt throws
		// NumberFormatException; an empty one leaves input uncapped.
		if(!TextUtils.isEmpty(textLength))
		{
			int wordNum = Integer.parseInt(textLength);
			// For textLength "20", typing stops after 20 characters.
			edit_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(wordNum) });
		}
		
		edit_text.addTextChangedListener(new TextWatcher() {   
			      
			    @Override   
			    public void onTextChanged(CharSequence s, int start, int before, int count){
			    }   
			      
			    @Override   
			    public void beforeTextChanged(CharSequence s, int start, int count,  
			            int after) {   
			    }   
			      
			    @Override   
			    public void afterTextChanged(Editable s) {   
			        //s 输入完成后EditText中的文本   
			        if (TextUtils.isEmpty(textLength)) {
			        	return;
			        }
			    	int wordNum = Integer.parseInt(textLength);
			        // The toast fires each time the text length becomes exactly the cap, e.g. on
			        // the 20th character when the cap is 20.
			        if (edit_text.getText().length()==wordNum){
			    		Utils.showLongToast("当前只能输入"+wordNum+"个字哦！","TEST");
			        }
			    }   
			  
			});  
		
		editMsg = null;
		
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		listview = (ListView) view.findViewById(R.id.listview);
		setGone();
		// 定义Dialog布局和参数
		dialog = new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		

		
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public AlertDialog builder(String textLength) {
		return builder(R.layout.rentebex_alertdialog,textLength);
	}

	/**
	 * Safe to call before builder; without a dialog it does nothing.
	 */
	public void dismiss() {
		if(null!=dialog)
		dialog.dismiss();
	}

	/**
	 * Reads the live field text, so it returns what is typed at the moment of the call and needs a
	 * builder to have run.
	 */
	public String getEditMsg() {
		editMsg = edit_text.getText().toString();
		return editMsg;
	}

	public boolean isShowing() {
		if (dialog != null && dialog.isShowing())
			return true;
		return false;
	}

	/**
	 * Needs a built dialog; each builder overload starts the dialog as non-cancelable.
	 */
	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}
	
	public AlertDialog setEdit(){
		showEdit=true;
		return this;
	}
	
	/**
	 * The hint goes onto the field now, but the field only becomes visible when show() runs.
	 */
	public AlertDialog setEdit(String msg){
		setEdit();
		edit_text.setHint(msg);
		return this;
	}

	/**
	 * The widget hiding is skipped until a builder has assigned the layout references; the flags
	 * are reset either way.
	 */
	public AlertDialog setGone() {
		if(lLayout_bg!=null){
			txt_title.setVisibility(View.GONE);
			txt_msg.setVisibility(View.GONE);
			edit_text.setVisibility(View.GONE);
			btn_neg.setVisibility(View.GONE);
			btn_pos.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}
		showTitle = false;
		showMsg = false;
		showEdit=false;
		showPosBtn = false;
		showNegBtn = false;
		return this;
	}

	/**
	 * Unlike the other setters, this one changes visibility right away instead of waiting for
	 * show().
	 */
	public AlertDialog setListView(ArrayList<String> list) {
		// Null or empty input shows the empty-content message and, in log mode, hides the log
		// list.
		if (list == null || list.size() == 0) {
			setMsg("暂无内容");
			txt_msg.setVisibility(View.VISIBLE);
			if(DialogHandler.isShowBtuList){
				listview2.setVisibility(View.GONE);
			}
		} else {
			if(DialogHandler.isShowBtuList){
				txt_msg.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				// 日志列表仍在增长，展示的是打开时的副本
				listview2.setAdapter(new ArrayAdapter<String>(mContext,
						R.layout.rentebex_dialog_listitem, new ArrayList<String>(list)));
			}else {
				// Outside log mode the adapter wraps the caller's list itself, not a copy.
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(new ArrayAdapter<String>(mContext,
						R.layout.rentebex_dialog_listitem, list));
			}
		}
		return this;
	}


	
	/**
	 * Null or empty text leaves the message blank but still shows it, because showMsg is raised
	 * regardless.
	 */
	public AlertDialog setMsg(String msg) {
		showMsg = true;
		if (TextUtils.isEmpty(msg)) {
			txt_msg.setText("");
		} else {
			txt_msg.setText(msg);
		}
		return this;
	}

	public AlertDialog setNegativeButton(String text, int color,
			final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("");
		} else {
			btn_neg.setText(text);
		}
		// color is a color resource id passed to ContextCompat.getColor, not an ARGB value; -1
		// selects the white resource.
		if(color == -1){
			color = R.color.white;
		}
		int textColor = ContextCompat.getColor(mContext, color);
		btn_neg.setTextColor(textColor);
		// The wrapper tolerates a null listener. Clicks never dismiss the dialog here, so the
		// listener must call dismiss() itself.
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}
	
	/**
	 * Shorthand that uses the white text color.
	 */
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		return setNegativeButton(text, -1, listener);
	}

	/**
	 * Same rules as setNegativeButton, applied to the positive button.
	 */
	public AlertDialog setPositiveButton(String text, int color,
			final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("");
		} else {
			btn_pos.setText(text);
		}
		if(color == -1){
			color = R.color.white;
		}
		int textColor = ContextCompat.getColor(mContext,color);
		btn_pos.setTextColor(textColor);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}
	
	public AlertDialog setPositiveButton(String text,  final View.OnClickListener listener) {
		return setPositiveButton(text, -1, listener);
	}

	/**
	 * Null or empty title falls back to a fixed default title text.
	 */
	public AlertDialog setTitle(String title) {
		showTitle = true;
		if (TextUtils.isEmpty(title)) {
			txt_title.setText("提示");
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	/**
	 * Needs a built dialog; layout visibility is resolved here, just before the window appears.
	 */
	public void show()	 
	{
		setLayout();
		// Hides the navigation bar once before showing the dialog.
		dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// When system UI visibility changes, for instance when the bars reappear, the listener
		// reapplies full-screen flags.
		dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
					// From KitKat on, the sticky immersive flag is used; older versions fall back
					// to the low-profile flag.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						int opt = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
						//noinspection WrongConstant
						dialog.getWindow().getDecorView().setSystemUiVisibility(opt);
					} else {
						int opt = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LOW_PROFILE;
						//noinspection WrongConstant
						dialog.getWindow().getDecorView().setSystemUiVisibility(opt);
					}
			}
		});
		
		dialog.show();
	}
	

}
