/*
 * Shows the comments for one level, identified by the levelKey and group intent extras, and lets a
 * user with a token submit a new comment. onCreate wires the views and calls getCommentList. Its
 * response callback parses CommentData items, then loadBannerAd fetches one to three flow ads one
 * after another. Only after that chain finishes are the rows built by getData and bound through
 * createAdapter. Both close paths finish the activity, drop the ad list and close the banner.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.data.CommentData;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.ApiHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.FlowAdListener;
import rentebex.listeners.PostListener;
import rentebex.modules.FlowDataAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class CommentViewActivity extends KengBaseActivity {
		
		/**
		 * Root view; a click anywhere on it closes the screen, like the close button.
		 */
		private RelativeLayout commentview;//整个评论列表页面
		
		private RelativeLayout commentviewtitle;//标题的部分	
		private Button sendMsgBtu; //发送评论按钮							 
		private ImageButton closeBtu;
		private EditText editMsg;
		private TextView titlePageNum;
		private ListView commentListview;
		private CommentViewAdapter adapter;
		private ArrayList<CommentData> list;
		private TextView commentTips;//没有评论时的提示
		private TextView commentloadTips;//评论内容还在加载提示
		private TextView editedTips;
		private JSONArray commentArray;
		/**
		 * Ads collected by loadBannerAd, in load order; getData maps indices 0, 1 and 2 to
		 * successive row ranges.
		 */
		private ArrayList<FlowDataAd>adDatas;
		private String loginToken;
		
		/**
		 * Builds one row map per comment. An ad view is attached only where showAdRule allows and
		 * only if enough ads loaded. The rows of showAdRule (1, 7, 14) use ad 0, 1 and 2 in turn,
		 * so with 3 loaded ads row 14 gets adDatas.get(2).
		 */
		private ArrayList<Map<String, Object>> getData(){
		    ArrayList<Map<String, Object>> arraylist = new ArrayList<Map<String, Object>>();
		    if(list== null || list.size() == 0)
		        return arraylist;
		    for(int i=0; i<list.size(); ++i) {
		        Map<String, Object> map = new HashMap<String, Object>();		     
		        map.put("commentdata", list.get(i));			       
		        map.put("icon", Math.random());
		        
				if (adDatas != null && adDatas.size() != 0) {
					if (adDatas.get(0).getView() != null) {
						if (list.size() <= 2) {
							if (showAdRule(i)) {
								map.put("bannerview", adDatas.get(0).getView());
							}
						} else if (i < 7) {
							if (showAdRule(i) && adDatas.size() > 0) {
								map.put("bannerview", adDatas.get(0).getView());
							}
						} else if (7 <= i && i < 14) {
							if (showAdRule(i) && adDatas.size() > 1) {

								map.put("bannerview", adDatas.get(1).getView());
							}
						} else {
							if (showAdRule(i) && adDatas.size() > 2) {
								map.put("bannerview", adDatas.get(2).getView());
							}
						}
					}
				}
				
				
		        arraylist.add(map);		        
		    }
		    return arraylist;
		}
		
		/**
		 * With 1 or 2 comments, only the last row is chosen. With exactly 3 comments, no row is
		 * chosen. With more than 3, rows 1, 7 and 14 are chosen, e.g. 20 comments give ads under
		 * rows 1, 7 and 14.
		 */
		private Boolean showAdRule(int i) {
			Boolean adFlag = false;
			if (list.size() <= 3)// 广告隐藏规则：当评论的数量小于三条，只显示一个广告，显示在最后一个评论的下面
			{
				if (list.size() <= 0) {// 当没评论内容时不显示广告
					adFlag = false;
				} else if (list.size() <= 2 && list.size() > 0 && i == list.size() - 1) {
					adFlag = true;
				}
			} else if (3 < list.size() && i < 15) {
				if (i == 1 || i == 7 || i == 14) {
					adFlag = true;
				}
			}
			return adFlag;
		}
		 
		/**
		 * Binds the username, comment and like-count keys to their item views and passes the login
		 * token on to the adapter.
		 */
		public CommentViewAdapter createAdapter(ArrayList<Map<String, Object>> list){
			    return new CommentViewAdapter(
			    this,list,R.layout.rentebex_comment_view_item,
			    new String[]{"username", "usercomment",  "zannum"},
			    new int[]{R.id.comment_item_username,R.id.comment_item_usercomment,R.id.comment_item_zannum},
			    loginToken);
		}
		
		/**
		* 关闭输入法
		*/
		public void closeKeyboard() {
		    // 得到输入管理器对象
		    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    // Uses the decor view's window token, so it hides the keyboard whichever view has
		    // focus.
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		
		public void getCommentList(String levelKey,String group){
			// A fresh list is created before the request, so the callbacks below fill this list.
			list = new ArrayList<CommentData>();
			Map<String, String> parms = new HashMap<>();
			parms.put("group", group);
			parms.put("levelKey", levelKey);
			// Asks for page 1 with size 100 in a single request.
			parms.put("page", "1");
			parms.put("size", "100");
			ApiHandler.post("level/api/commentList", parms, new PostListener() {
				
				@Override
				public void onSuccess(JSONObject resp) {
					try {
						// A non-zero code leaves the loading tip visible and binds no adapter.
						if (resp.getInt("code") == 0) {
							commentArray = resp.getJSONArray("data");
							ZLog.log("输出当前的评论："+commentArray);
							for (int i = 0; i < commentArray.length(); i++) {
								JSONObject obj = commentArray.getJSONObject(i);
								list.add(new CommentData(obj));
							}

							// With no comments, the header and list are hidden and only the empty
							// tip is shown.
							if(list==null||list.size()==0){
							commentloadTips.setVisibility(View.GONE);
							commentviewtitle.setVisibility(View.GONE);
							commentListview.setVisibility(View.GONE);
							commentTips.setVisibility(View.VISIBLE);
							}else{
								// Ad count grows with the comment count: fewer than 8 gives 1, 8
								// to 14 gives 2, 15 or more gives 3, e.g. 10 comments give 2 ads
								// for rows 1 and 7.
								int flowAdCount=1;
								if(list.size()<8){
									flowAdCount=1;
								}else if(list.size()<15){
									flowAdCount=2;
								}else{
									flowAdCount=3;
								}
								loadBannerAd(flowAdCount, adDatas, new CommonCallListener() {									
									@Override
									public void onSuccess() {
										commentloadTips.setVisibility(View.GONE);
										commentviewtitle.setVisibility(View.VISIBLE);
										// Rows are built only after the ad chain completes, so
										// getData sees every ad that loaded.
										adapter = createAdapter(getData());// 适配器加载数据
										commentListview.setAdapter(adapter);
										
										if(list!=null&&list.size()!=0){
										titlePageNum.setText(String.valueOf(list.size()));//获取评论的数量	
										}
									}
									
									@Override
									public void onError(int code, String msg) {
										
									}
								});
								
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onError(String err) {
					// On a request failure only a log entry is written; the loading tip stays on
					// screen.
					ZLog.error("评论内容获取失败：" + err);

				}
			});
	
		}
		
		/**
		 * Loads ads one at a time by recursion: each onViewCreated decrements count and loads the
		 * next. A null view is not added but still uses up one slot, so adDatas can end up shorter
		 * than count. The listener's onSuccess runs once, when count reaches 0, no flow ads are
		 * configured, or createFlowAd returns null.
		 */
		public void loadBannerAd(int count, ArrayList<FlowDataAd> adDatas, CommonCallListener listener){
			if(count>0){
				if(PublicizesFactory.getAllFlowAd().size() == 0){
			    	listener.onSuccess();
			    } else{
			    	FlowDataAd ad = PublicizesHandler.getInstance().createFlowAd();
			    	if(ad!=null)
			    	{
			    		ad.load(new FlowAdListener() {	    			
			    			@Override
			    			public void onViewCreated(View view) {
			    				if(view!=null){
			    					adDatas.add(ad);
			    				}
			    				loadBannerAd(count-1, adDatas, listener);
			    			}
			    		});
			    	}else{
			    		listener.onSuccess();
			    	}	    	
			    }
				
			}else{
				listener.onSuccess();
			}
			
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rentebex_comment_view);

			commentview = (RelativeLayout) findViewById(R.id.comment_view);
			titlePageNum = (TextView) findViewById(R.id.comment_title_pagenum);
			sendMsgBtu = (Button) findViewById(R.id.comment_sendcomment);
			closeBtu = (ImageButton) findViewById(R.id.comment_title_closebtu);
			editMsg = (EditText) findViewById(R.id.comment_editview);
			commentListview = (ListView) findViewById(R.id.comment_listview);
			commentviewtitle = (RelativeLayout) findViewById(R.id.comment_title_layout);
			commentTips = (TextView) findViewById(R.id.comment_tips);
			commentloadTips = (TextView) findViewById(R.id.comment_load_tips);
			editedTips = (TextView) findViewById(R.id.coment_edited_tips);
			
			if(editMsg!=null)
			{
				editMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {		
						if(loginToken==null){
						Utils.showLongToast("需要登录后才可以评论哦！");							
						}							
					}
				});
			}			
			// Created before getCommentList so the ad chain has a list to fill.
			adDatas=new ArrayList<FlowDataAd>();		
			commentviewtitle.setVisibility(View.GONE);
			getCommentList(getIntent().getStringExtra("levelKey"),getIntent().getStringExtra("group"));//传递levelKey参数与加载评论内容			
			loginToken = getIntent().getStringExtra("token");
			// A missing, empty or literal "null" token switches the screen to read-only: no input
			// field or send button, only a fixed tip.
			if (loginToken == null || loginToken.equals("null")||loginToken.equals("")) {// 判断传递的token字符串
				sendMsgBtu.setVisibility(View.GONE);
				editMsg.setVisibility(View.GONE);
				editedTips.setVisibility(View.VISIBLE);
				editedTips.setText("快来看看小伙伴都说了啥！");
			} else {
				sendMsgBtu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						closeKeyboard();
						String _msg = editMsg.getText().toString();
						// Comments shorter than 15 characters are rejected locally with a toast,
						// before any request is sent.
						if(_msg.length()<15){
							Utils.showLongToast("评论失败，请发表满15字的评论！");
						}else if(_msg.length()==0||_msg==null||_msg==""){
							Utils.showLongToast("评论失败，评论内容不能为空！");
						}else{							
							// Sends the level identifiers from the intent, the text and the token;
							// avatar and parentId are sent as the string "null".
							Map<String, String> pars = new HashMap<>();
							pars.put("group", getIntent().getStringExtra("group"));
							pars.put("levelKey", getIntent().getStringExtra("levelKey"));
							pars.put("avatar", "null");
							pars.put("content", _msg);
							pars.put("parentId", "null");
							pars.put("token", loginToken);
							
							ApiHandler.post("level/api/commentSubmit", pars, new PostListener() {
								
								@Override
								public void onSuccess(JSONObject resp) {
									try {
										// After an accepted submission, the input field and send
										// button are disabled so the same comment cannot be sent
										// again, and the tip is shown in their place.
										if(resp.getInt("code")==0){
											Utils.showLongToast("评论成功，管理员审核后才能展示!");
											editMsg.setClickable(false);
											editMsg.setVisibility(View.GONE);
											sendMsgBtu.setClickable(false);
											editedTips.setVisibility(View.VISIBLE);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
								
								@Override
								public void onError(String err) {
									ZLog.error("评论失败："+err);
								}
							});
							
						}

					}
				});

			}
			commentListview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

			commentview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					// Clearing adDatas after finish() drops the loaded ad views; closeBanner
					// closes the SDK banner along with the screen.
					adDatas = null;
					KengSDK.getInstance().closeBanner();
				}
			});

			closeBtu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					adDatas = null;
					KengSDK.getInstance().closeBanner();
				}
			});
		}

}
