/*
 * Announcement screen. It reads the announcement list from KengSDK, wraps each entry under
 * "apkdata" in a row map, and binds the rows to a ListView through NoticeAdapter; when the list is
 * empty it shows a tips image instead. A close button finishes the activity. A WebView starts
 * hidden, with a client that briefly shows a loading logo after each page load.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;

/**
 *
 *功能描述：联运或通告页面
 */
public class NoticeAcyivity extends KengBaseActivity {
    private ListView listview;
    private NoticeAdapter adapter;
    private Button   closeBtu;
    private ImageView imageTips;
    private LinearLayout msglayout;
    private ImageView loading;
    private WebView webview;
    private TextView title;


    /**
     * Also switches the message area and the tips image, so it must run after both are found in
     * onCreate.
     */
    private ArrayList<Map<String, Object>> getData() {
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // getAnnouncemenConfig returns a raw ArrayList, so its entries are stored as plain
        // Objects.
        ArrayList msgdata=KengSDK.getInstance().getAnnouncemen().getAnnouncemenConfig();
        // A null or empty list yields an empty data list and shows only the tips image.
        if(msgdata!=null&&msgdata.size()!=0){
            msglayout.setVisibility(View.VISIBLE);
            imageTips.setVisibility(View.GONE);
            for(int i=0;i<msgdata.size();i++){
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("apkdata",msgdata.get(i));
                data.add(item);
            }
        }else{
            msglayout.setVisibility(View.GONE);
            imageTips.setVisibility(View.VISIBLE);
        }
        return data;
    }

    public NoticeAdapter createAdapter(final ArrayList<Map<String, Object>> data){
        return new NoticeAdapter(this, data,R.layout.rentebex_notice_listview_item,
                new String[] { "title","msg" },
                new int[] { R.id.notice_listview_title,R.id.notice_listview_clickimage }
                );
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //更改可视界面为 rentebex_notice_view
        setContentView(R.layout.rentebex_notice_view);
        listview = (ListView) findViewById(R.id.notice_listview);//滑动区域
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);//不显示越界滚动效果
        imageTips= (ImageView) findViewById(R.id.notice_viewtips);//没有列表数据时的默认图片
       
        msglayout=(LinearLayout)findViewById(R.id.notice_listview_msg);//获取大图片区域
        
        loading=(ImageView)findViewById(R.id.notice_loading);//获得logo图片
        // Stays hidden until a web page finishes loading.
        loading.setVisibility(View.GONE);//默认隐藏logo图片
        adapter = createAdapter(getData());//给列表控件取数据
        listview.setAdapter(adapter);

        //关闭页面控制
        closeBtu=(Button) findViewById(R.id.moregame_view_closebtu);
        closeBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        webview=(WebView)findViewById(R.id.webview);
        webview.setVisibility(View.GONE);
        webview.setWebViewClient(new WebViewClient(){  
            public void onPageFinished(final WebView view, String url) {  
                super.onPageFinished(view, url);  
                // After each page load the logo shows and the page stays hidden for 800 ms, then
                // the page is shown scrolled back to the top. A text announcement keeps it hidden.
                if (webview.getVisibility() != View.VISIBLE) return;
                loading.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                // postDelayed runs the task on the UI thread after 800 ms. If a second load
                // finishes before that, another task is posted, and each task shows the page.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        webview.setVisibility(View.VISIBLE);
                        view.scrollTo(0, 0);
                    }
                }, 800);
            } 
        }); 
    }
}
