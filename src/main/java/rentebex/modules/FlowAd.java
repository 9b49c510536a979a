package rentebex.modules;

/**
 * 信息流广告能力。横幅（或插页、视频）广告类同时实现本接口即可提供信息流广告。
 */
public interface FlowAd {

	/**
	 * 新建一条信息流广告，调用其 load 加载
	 */
	FlowDataAd createAd();
}
