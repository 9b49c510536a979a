/*
 * Shows a list of announcements and fills one shared detail pane that belongs to the hosting
 * Activity: a title TextView, a content TextView and a WebView. Each row's map holds an
 * AnnouncementData under "apkdata", and getView sets the row label from its tag. getView also
 * looks up the pane views again on every call, and on its first call fills the pane from entry 0
 * through showFirst. Clicking a row label sets the global read flag and hands that entry to
 * chooseShowMsg. chooseShowMsg shows a URL first, then HTML, then plain text.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.AnnouncementData;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class NoticeAdapter extends SimpleAdapter {
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Pane views that live in the Activity, not in a row; getView reassigns them on each call, so
     * showFirst and chooseShowMsg only work after getView has run once.
     */
    private TextView texttitle, textcontent;
    private WebView webview;

    /**
     * Counts showFirst calls so the pane is filled from entry 0 only on the first getView call of
     * this adapter instance.
     */
    private int showFirstCount = 0;
    /**
     * Holds the last img markup built by chooseShowImage; getView resets it to null for each row.
     */
    private String imageData;

    public NoticeAdapter(Context context, List<Map<String, Object>> data,
                         int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        list = data;
        this.context = context;
    }

    /**
     * Returns an img tag for the image that fits the current orientation, falling back to the
     * other one. Returns "" when neither is usable.
     */
    public String chooseShowImage(final String imageH, final String imageV) {
        // Reset first so that a call with both images absent returns "" and not an earlier tag.
        imageData = "";

        if (Utils.getIsLandScape()) {// 横屏

            // The literal string "null" is treated as absent, like a real null.
            if (imageH != null && !imageH.equals("null")) {
                // Example: in landscape with imageH "a.png" and imageV null, the result is the img
                // tag with src='a.png' followed by a line break.
                imageData = "<img style='max-width:100%;height:auto' src='" + imageH + "'" + "/>" + "<br>";
            } else if (imageV != null && !imageV.equals("null")) {
                imageData = "<img style='max-width:100%;height:auto' src='" + imageV + "'" + "/>" + "<br>";
            }
        } else {// 竖屏
            if (imageV != null && !imageV.equals("null")) {
                imageData = "<img style='max-width:100%;height:auto' src='" + imageV + "'" + "/>" + "<br>";
            } else if (imageH != null && !imageH.equals("null")) {
                imageData = "<img style='max-width:100%;height:auto' src='" + imageH + "'" + "/>" + "<br>";
            }
        }
        return imageData;
    }

    /**
     * Picks the first usable source in the order url, html, content; each test treats null and the
     * string "null" alike. Example: url "null" and html "<p>x</p>" take the second branch, which
     * loads the image markup followed by that HTML.
     */
    public void chooseShowMsg(final String url, final String html, final String imageV, final String imageH, final String content) {

        if (url != null && !url.equals("null")) {
            ZLog.log("1");
            webview.setVisibility(View.VISIBLE);
            textcontent.setVisibility(View.GONE);
            webview.loadUrl(url);

        } else if (html != null && !html.equals("null")) {
            ZLog.log("2");
            webview.setVisibility(View.VISIBLE);
            textcontent.setVisibility(View.GONE);

            // The image tag is prepended so that the picture renders above the announcement HTML.
            webview.loadDataWithBaseURL(null, chooseShowImage(imageH, imageV) + html, "text/html", "UTF-8", null);
        } else if (content != null && !content.equals("null")) {
            ZLog.log("3");
            webview.setVisibility(View.GONE);
            textcontent.setVisibility(View.VISIBLE);
            textcontent.setText(content);
            // The WebView is hidden in this branch, yet it is still loaded with the image markup
            // alone.
            webview.loadDataWithBaseURL(null, chooseShowImage(imageH, imageV), "text/html", "UTF-8", null);

        } else {
            // No source is usable, so the pane keeps whatever it showed before.
            ZLog.log("4");
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Each row map must hold an AnnouncementData under "apkdata"; another type fails the cast
        // here.
        final String tag = ((AnnouncementData) list.get(position).get("apkdata")).getTag();
        final String title = ((AnnouncementData) list.get(position).get("apkdata")).getTitle();
        final String content = ((AnnouncementData) list.get(position).get("apkdata")).getContent();
        final String url = ((AnnouncementData) list.get(position).get("apkdata")).getUrl();
        final String html = ((AnnouncementData) list.get(position).get("apkdata")).getHtml();
        final String imageH = ((AnnouncementData) list.get(position).get("apkdata")).getImageH();
        final String imageV = ((AnnouncementData) list.get(position).get("apkdata")).getImageV();
        imageData = null;

        TextView textview = (TextView) (view.findViewById(R.id.notice_listview_title));
        textview.setText(tag);

        final ImageView clickImage = (ImageView) (view.findViewById(R.id.notice_listview_clickimage));
        clickImage.setTag(position);


        // These lookups run on the Activity, not on the row view, so context must be an Activity
        // for the cast to work.
        texttitle = (TextView) ((Activity) context).findViewById(R.id.notice_textview);
        textcontent = (TextView) ((Activity) context).findViewById(R.id.notice_textcontent);

        webview = (WebView) ((Activity) context).findViewById(R.id.webview);

        // getView is only called when the list has rows, so list.get(0) in showFirst has an entry
        // to read.
        if (showFirstCount < 1) {
            showFirst();
            showFirstCount++;
        }

        String isClick = SharedObject.getString("k_click_Notice");
        ZLog.log("公告是否已经点击：" + isClick);
        // This is a single global flag, not one per announcement. Once any title is clicked, every
        // row shows the "read" icon.
        if ("click".equals(isClick)) {
            clickImage.setBackgroundResource(R.drawable.rentebex_unclickbtu);
        }

        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes this row's icon right away; other rows pick up the read icon when
                // getView binds them again and sees the stored flag.
                clickImage.setBackgroundResource(R.drawable.rentebex_unclickbtu);

                SharedObject.updateKey("k_click_Notice", "click");

                texttitle.setText(title);
                ZLog.log("输出当前url:" + url);
                chooseShowMsg(url, html, imageV, imageH, content);
            }
        });

        return view;
    }

    /**
     * 展示第一个信息
     */
    public void showFirst() {
        // Reads entry 0 and writes to texttitle and webview, so getView must have set those fields
        // before this runs.
        final String title = ((AnnouncementData) list.get(0).get("apkdata")).getTitle();
        final String content = ((AnnouncementData) list.get(0).get("apkdata")).getContent();
        final String url = ((AnnouncementData) list.get(0).get("apkdata")).getUrl();
        final String html = ((AnnouncementData) list.get(0).get("apkdata")).getHtml();
        final String imageH = ((AnnouncementData) list.get(0).get("apkdata")).getImageH();
        final String imageV = ((AnnouncementData) list.get(0).get("apkdata")).getImageV();

        texttitle.setText(title);
        chooseShowMsg(url, html, imageV, imageH, content);
    }
}
