/*
 * Plays a bundled start video on the current activity: it sets the orientation, overlays a
 * full-screen container inflated from a layout, starts the raw video, and passes the container to
 * StartVideoCompletionListener for cleanup after playback.
 */
package rentebex.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

class PlayStartVideoRunnable implements Runnable {
    @Override
    public void run() {
        ZLog.log("000");
        ((Activity) Utils.getContext()).setRequestedOrientation(Utils.getIsLandScape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout container = new RelativeLayout(Utils.getContext());
        ((Activity) Utils.getContext()).addContentView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ((Activity) Utils.getContext()).getLayoutInflater().inflate(R.layout.rentebex_startvideo, container);

        VideoView video = (VideoView) container.findViewById(R.id.keng_startvideo);
        // The URI combines the package name with the raw resource id, so the video must be bundled
        // under res/raw.
        video.setVideoURI(Uri.parse("android.resource://"+ ((Activity) Utils.getContext()).getPackageName()+"/"+R.raw.keng_startvideo));
        VideoStartHandler.videoView = video;
        video.start();
        ZLog.log("111");
        // The listener is attached after start(); on completion it clears the container and resets
        // VideoStartHandler.videoView.
        video.setOnCompletionListener(new StartVideoCompletionListener(PlayStartVideoRunnable.this, container));
    }
}
