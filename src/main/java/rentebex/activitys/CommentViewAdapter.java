/*
 * Binds each comment row of a list. SimpleAdapter fills the mapped text fields; getView then reads
 * the CommentData stored under "commentdata", picks an avatar from the row's "icon" value, moves
 * any "bannerview" ad into the row, and wires a praise button. Praise state is kept per comment id
 * in SharedObject under "k_commentZanState"+cid. That state decides the button image, whether the
 * button is clickable, and whether one is added to the shown count. A praise posts the login token
 * and comment id to level/api/commentPraise, and only a reply with code 0 records the state.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.CommentData;
import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 *
 *功能描述：评论页面列表帮定控制类
 */
public class CommentViewAdapter extends SimpleAdapter {
    /**
     * The same list handed to SimpleAdapter; getView reads it by position and showBannerAd uses
     * its size.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Sent with every praise request; null, "null" or empty counts as not logged in.
     */
    private String loginToken;

    public CommentViewAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to,String loginToken) {
        super(context, data, resource, from, to);
        this.list = data;
        this.context=context;
        this.loginToken=loginToken;
    }
    //根据等级改变
    private void setIconImage(ImageView iconimg ,double icon){
        // Scales a value in [0,1) onto the twelve avatar images by truncation: 0.5*12 = 6.0 gives
        // touxiang6 and 0.99*12 = 11.88 gives touxiang11. Results outside 0..11 leave the
        // background as it was.
        int  iconint =(int)(icon*12);//解析等级为int
        if(iconint ==0){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang0);
        }else if(iconint ==1){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang1 );
        }else if(iconint ==2){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang2 );
        }else if(iconint ==3){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang3 );
        }else if(iconint ==4){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang4 );
        }else if(iconint ==5){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang5 );
        }else if(iconint ==6){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang6 );
        }else if(iconint ==7){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang7 );
        }else if(iconint ==8){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang8 );
        }else if(iconint ==9){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang9 );
        }else if(iconint ==10){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang10 );
        }else if(iconint ==11){
            iconimg.setBackgroundResource(R.drawable.ksdk_personal_touxiang11 );
        }
    }
    private void setZanNum(TextView view,String zannumtext){
        if(zannumtext!=null&&zannumtext!="null"){
            // Text that is not an integer makes Integer.parseInt throw NumberFormatException.
            if(Integer.parseInt(zannumtext)<=9999){
                view.setText(zannumtext);
            }else{
                // Above 9999 the count is shown in units of ten thousand with one decimal. For
                // 12345, integer division by 1000 gives 12, floor keeps 12.0, and dividing by 10
                // gives "1.2w".
                view.setText(String.valueOf(Math.floor(Integer.parseInt(zannumtext)/1000)/10)+"w");
            }
        }else{//如果为空则为  0
            view.setText("0");
        }
    }
    /**
     * 显示 bannerview
     */
    private void showBannerAd(RelativeLayout layout,Boolean show){
        if(!show){
            layout.setVisibility(View.GONE);
        }else{
            // When the banner is shown, its tag becomes the list size, replacing the row position
            // that getView set just before.
            layout.setTag(list.size());
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and binds the from/to text fields; everything
        // below sets the rest on that same view.
        View view = super.getView(position, convertView, parent);      
        final String comment =((CommentData) list.get(position).get("commentdata")).getComment();//获取评论数据
        final String username=((CommentData) list.get(position).get("commentdata")).getUserName();//获取用户名
        String zannumtext=((CommentData) list.get(position).get("commentdata")).getZanNum();//获取赞的数量
        // Normalised here so the click handler can parse it without a null check.
        final String zannum=zannumtext==null||zannumtext=="null" ? "0" : zannumtext;
        final String cid=((CommentData) list.get(position).get("commentdata")).getCid();//获取评论cid
        ImageView iconimg=(ImageView) view .findViewById(R.id.comment_item_icon);
        TextView  usernamet=(TextView)view.findViewById(R.id.comment_item_username);
        TextView  usercomment=(TextView)view.findViewById(R.id.comment_item_usercomment);
        final ImageButton zanBtu=(ImageButton)view.findViewById(R.id.comment_item_zan);
        final TextView  zanNum=(TextView)view.findViewById(R.id.comment_item_zannum);
        RelativeLayout bannerlayout =(RelativeLayout) view.findViewById(R.id.comment_item_bannerad);
        zanBtu.setTag(position);
        bannerlayout.setTag(position);
        
        // A stored value for this cid means the comment was praised on this device, so the pressed
        // image is shown and one is added to the count.
        if(SharedObject.getString("k_commentZanState"+cid)!=null){//如果已经被赞过了，保存在本地则不允许再赞
            zanBtu.setClickable(false);
            zanBtu.setBackgroundResource(R.drawable.rentebex_cv_6);
            setZanNum(zanNum,String.valueOf(Integer.parseInt(zannum)+1));//数字自 1
        }else{
            zanBtu.setBackgroundResource(R.drawable.rentebex_cv_2);
            setZanNum(zanNum,zannum);
        }
        // The "icon" entry must be a Double; any other type throws ClassCastException on this
        // cast.
        setIconImage(iconimg,(Double)list.get(position).get("icon"));//显示等级图片
        usernamet.setText(username);
        usercomment.setText(comment);
        View banner=(View) list.get(position).get("bannerview");//获取广告控件View
        // A reused row may still hold another row's banner, so the container is emptied first.
        bannerlayout.removeAllViews();
        if(banner!=null){
            // A View can have only one parent and addView throws if it already has one, so the
            // banner is first detached from the row that showed it last.
            if(banner.getParent()!=null){
                ((ViewGroup)banner.getParent()).removeView(banner);
            }            
            bannerlayout.addView(banner);
            showBannerAd(bannerlayout, true);
        }else{
            showBannerAd(bannerlayout, false);
        }
        // Built once per getView call and captured by the listener, so each click sends this row's
        // cid.
        final Map<String, String> params = new HashMap<String, String>();//点赞
        params.put("token", loginToken);
        params.put("id", cid);
        zanBtu.setOnClickListener(new View.OnClickListener(){//点赞事件
            public void onClick(View v){
                if(loginToken==null||loginToken.equals("null")||loginToken.equals("")){
                    Utils.showLongToast("需要登录后才可以点赞哦！");
                }else{
                    // The count changes before the request; only a code 0 reply stores the praise
                    // state and disables the button.
                    zanBtu.setBackgroundResource(R.drawable.rentebex_cv_6);
                    setZanNum(zanNum,String.valueOf(Integer.parseInt(zannum)+1));
                    ApiHandler.post("level/api/commentPraise",params,
                            new PostListener(){//点赞回调处理
                                @Override
                                public void onError(String strError) {
                                    ZLog.error("点赞失败：" + strError);
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    try {
                                        int code = result.getInt("code");
                                        // Any other code stores no state and leaves the button
                                        // clickable, so the same row can be tapped again.
                                        if (code == 0) {//后台处赞状态为0标识赞成功，才设置点赞后面的一系列处理
                                            SharedObject.updateKey("k_commentZanState"+cid,"zaned");//保存点赞状态
                                            Utils.showLongToast("点赞成功"); 
                                            zanBtu.setClickable(false);
                                        } 
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
        // setOnClickListener makes the button clickable again: a praised comment stays unclickable.
        zanBtu.setClickable(SharedObject.getString("k_commentZanState"+cid)==null);
        return view;
    }
}
