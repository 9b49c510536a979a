package rentebex.handler;

import android.widget.VideoView;

/**
 * 开机视频的播放状态
 */
public class VideoStartHandler {

	/**
	 * 正在播放的开机视频，播放结束后置为null
	 */
	public static VideoView videoView;
}
