/*
 * Reads a JSON asset that maps distribution channels to store package names, and on a download
 * opens the store for the current channel's package, falling back to a web page or an error
 * dialog. Asset text that contains no "{" is passed through Utils.decrypt before parsing.
 */
package rentebex.handler;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

/**
 * Loads the "appstore" array from an asset; on any failure _data stays null and downloadApp finds no
 * package for the channel.
 */
public class AppStoreHandler {

    private JSONArray _data;

    public AppStoreHandler(String file) {
        try {
            InputStream is = Utils.getContext().getResources().getAssets().open(file);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The bytes are decoded as GB2312, so the asset must be stored in that encoding for
            // non-ASCII text to survive.
            String content = new String(buffer, "GB2312");

            if (content.indexOf("{") == -1) {
                content = Utils.decrypt(content);
            }

            JSONObject json = new JSONObject(content);
            _data = json.getJSONArray("appstore");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadApp(String marketUrl, String webUrl) {
        String channel = Utils.getChannel();
        String packageName = null;

        int length = _data == null ? 0 : _data.length();

        for (int i = 0; i < length; i++) {
            try {
                JSONObject object = _data.getJSONObject(i);
                // The first entry whose "channel" equals the current channel wins; an entry
                // missing either key is logged and skipped.
                if (channel.equals(object.getString("channel"))) {
                    packageName = object.getString("pkgname");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A missing mapping and a failed Utils.cheakApp check lead to the same fallback: webUrl if
        // given, else a dialog.
        if (packageName == null || !Utils.cheakApp(packageName)) {
            if (webUrl != null) {
                Utils.openWebView(webUrl, -1);
            } else {
                DialogHandler.getInstance().showDialog("下载失败", "该应该未在应用商店中上线或者已下架，暂无法下载。");
            }
            return;
        }

        // Reached only with a mapped package that passed the check; a false return from the store
        // opener shows a different dialog.
        if (!Utils.openMoreGameAppStore(marketUrl, packageName)) {
            DialogHandler.getInstance().showDialog("下载失败", "目前应用商店版本暂不支持下载。");
        }
    }
}
