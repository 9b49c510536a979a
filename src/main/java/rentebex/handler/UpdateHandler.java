/*
 * Checks for a newer app version by posting to a version-info endpoint and comparing the returned
 * versionCode with the local one. If the remote one is newer, it shows a confirm dialog whose
 * accept button downloads from the returned URL under the returned package name. Failures are only
 * logged.
 */
package rentebex.handler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.activitys.AlertDialog;
import rentebex.core.KengSDK;
import rentebex.listeners.DialogListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class UpdateHandler {

    public void cheakUpdate(){
        ApiHandler.post("kengsdk/api/getLastVersionInfo", new HashMap<>(), new PostListener() {
            @Override
            public void onError(String message) {
                ZLog.warring("检测更新失败："+message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A code of 0 marks success; any other code logs the server message instead.
                    if(response.getInt("code")==0){
                        int thisVersion = Utils.getVersionCode();
                        int newVersion = response.getJSONObject("data").getInt("versionCode");
                        final String thisPackageName = response.getJSONObject("data").getString("channelPackageName");
                        final String downloadUrl = response.getJSONObject("data").getString("url");
                        // Versions are compared as integers, e.g. local 12 and remote 13 prompt an
                        // update, while an equal or lower remote code only logs.
                        if(thisVersion < newVersion){
                            DialogHandler.getInstance().showDialog("新内容更新", "最新版本为"+newVersion+"，是否将当前版本进行升级？", "升级", "取消", new DialogListener() {
                                @Override
                                public void onChannel() {
                                }

                                @Override
                                public void onSure(AlertDialog dialog) {
                                    KengSDK.getInstance().getAppStore().downloadApp(thisPackageName, downloadUrl);
                                }
                            });
                        }else {
                            ZLog.warring("检查更新成功：当前最新版本为"+thisVersion+"，无需更新。");
                        }
                    }else{
                        ZLog.warring("检测更新失败："+response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
