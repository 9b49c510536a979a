package rentebex.modules;

/**
 * 所有广告模块的根类型。按类名反射创建的插页、横幅、视频广告都以 ZAd 登记在
 * PublicizesFactory 中；同时实现 FlowAd 的广告还会登记为信息流广告。
 */
public interface ZAd {
}
