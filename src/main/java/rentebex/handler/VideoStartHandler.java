package rentebex.handler;

import android.app.Activity;
import android.widget.VideoView;

import rentebex.utils.Utils;

/**
 * 开机视频的播放状态
 */
public class VideoStartHandler {

	/**
	 * 正在播放的开机视频，播放结束后置为null
	 */
	public static VideoView videoView;

	/**
	 * 在当前游戏Activity中播放开机视频，播放完毕后展示开屏广告
	 */
	public static void play() {
		((Activity) Utils.getContext()).runOnUiThread(new PlayStartVideoRunnable());
	}
}
