/*
 * Requests the announcement list as soon as it is constructed and appends one AnnouncementData per
 * entry of the response's "data" array when "code" is 0. The request is asynchronous, so
 * getAnnouncemenConfig returns an empty list until the response arrives, and the same list object
 * is filled in place afterwards.
 */
package rentebex.handler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.AnnouncementData;
import rentebex.listeners.PostListener;
import rentebex.utils.ZLog;

public class AnnouncementHandler {
  private JSONArray _array;

  private ArrayList<AnnouncementData> list = new ArrayList<AnnouncementData>();

  public AnnouncementHandler() {
    HashMap<String, String> map = new HashMap<String, String>();

    ApiHandler.post("kengsdk/api/getAnnouncementList", map, new PostListener() {

      @Override public void onError(String msg) {
        ZLog.error("公告内容获取失败：" + msg);
      }

      @Override public void onSuccess(JSONObject result) {
        ZLog.log("公告内容：" + result.toString());

        try {
          // A nonzero code leaves the list empty; on a JSON error, entries parsed before the
          // failing one are kept.
          if (result.getInt("code") == 0) {
            _array = result.getJSONArray("data");
            for (int i = 0; i < _array.length(); i++) {
              JSONObject object = _array.getJSONObject(i);
              list.add(new AnnouncementData(object));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public ArrayList<AnnouncementData> getAnnouncemenConfig() {
    return this.list;
  }
}
