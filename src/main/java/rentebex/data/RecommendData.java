/*
 * Wraps one recommended-app JSON entry and acts on it through run. When Utils.cheakApp accepts the
 * channel package name, that app is opened. Otherwise actionType chooses a download, a browser, an
 * in-app web view, a deeplink, an app-store download or an error dialog.
 */
package rentebex.data;

import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.handler.DialogHandler;
import rentebex.utils.Utils;

public class RecommendData extends ObjectData {

	public RecommendData(JSONObject obj) {
		super(obj);
	}

	public String getName() {
		return getValue("name");
	}

	public String getImage() {
		return getValue("image");
	}

	public String getNote() {
		return getValue("note");
	}

	public String getUrl() {
		return getValue("url");
	}

	public String getVersionCode() {
		return getValue("versionCode");
	}

	public String getChannelPackageName() {
		return getValue("channelPackageName");
	}

	public int getActionType() {
		return getInt("actionType");
	}

	public void run() {
		if (Utils.cheakApp(getChannelPackageName())) {
			Utils.openApp(getChannelPackageName());
		} else {
			// A missing actionType reads as 0 through getInt. Like any value outside 1 to 6, it
			// falls to default and nothing happens.
			switch (getActionType()) {
			case 1:// 下载
				Utils.donwloadApk(getUrl());
				break;
			case 2:// 浏览器打开
				Utils.openUrl(getUrl());
				break;
			case 3:// 应用内打开
				Utils.openWebView(getUrl(), -1);
				break;
			case 4:// deeplink
				// The deeplink is opened only when Utils.cheakDeeplink accepts the url; otherwise
				// the dialog shows the url that failed.
				if (Utils.cheakDeeplink(getUrl())) {
					Utils.openDeeplink(getUrl());
				} else {
					DialogHandler.getInstance().showDialog("启动失败",
							"失败原因：未安装对应的应用，无法启动；失效Deeplink：" + getUrl());
				}
				break;
			case 5:// 暂不支持
				DialogHandler.getInstance().showDialog("打开失败", "功能未支持！");
				break;
			case 6:// 使用应用市场进行下载
				KengSDK.getInstance().getAppStore().downloadApp(getChannelPackageName(), getUrl());
				break;
			default:
				break;
			}
		}
	}
}
