/*
 * Plays a video bundled as a raw resource and shows a skip label after 3 seconds. Tapping skip
 * stops playback, while completion ends it naturally. Either way the "k_show_startvideo" key is
 * set to "showed", and after 500 ms the Activity finishes and launches IntroductoryPagesActivity
 * with the KENG_ACTIVITY meta-data value.
 */
package rentebex.activitys;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class VideoStartActivity extends KengBaseActivity {
    private VideoView videoview;
    private TextView skipBtu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_startvideo);

        ZLog.log("进入启动视频播放");

        videoview = (VideoView) findViewById(R.id.keng_startvideo);
        ZLog.log("输出当前videoview对象：" + videoview);
        // An android.resource URI built from the package name and the raw resource id points the
        // player at the bundled file.
        videoview.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.keng_startvideo));
        videoview.start();

        skipBtu = (TextView) findViewById(R.id.keng_videoskip);
        // Raised above the VideoView so that the label stays on top when it becomes visible.
        skipBtu.bringToFront();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The label's starting visibility comes from the layout; this only makes it
                // visible after 3000 ms.
                skipBtu.setVisibility(View.VISIBLE);
            }
        }, 3000);

        skipBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener stops a second tap from scheduling a second finish and
                // launch.
                skipBtu.setOnClickListener(null);
                videoview.stopPlayback();
                SharedObject.updateKey("k_show_startvideo", "showed");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
                    }
                }, 500);

            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stores the same flag as the skip path, so both endings record the video as
                // shown.
                SharedObject.updateKey("k_show_startvideo", "showed");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
                    }
                }, 500);

            }
        });
    }
}
