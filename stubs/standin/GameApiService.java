// Stand-in for the game-config service (host m.gameapi.example, https), written for this project (not part of the SDK).
// It answers a game's online config from stubs/data/game_config.json (by the package name in the posted device info) and
// exchanges gift codes listed in stubs/data/gift_codes.json, each once.
package standin;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The paths of the game-config service; requests are form posts. */
class GameApiService {
    private static final Set<String> usedGiftCodes = new HashSet<String>();

    static JSONObject answer(String path, String body) throws IOException, JSONException {
        Map<String, String> form = StandInServer.form(body);
        if (path.equals("/openapi/game-config.html")) {
            String game = new JSONObject(form.get("device")).optString("BID");
            JSONObject config = new JSONObject(StandInServer.readData("game_config.json")).optJSONObject(game);
            if (config == null) {
                return new JSONObject().put("code", "87").put("message", "游戏不存在：" + game);
            }
            return new JSONObject().put("code", "100").put("message", "ok").put("result", config);
        }
        if (path.equals("/openapi/gift-exchange.html")) {
            String code = form.get("code");
            JSONObject gift = new JSONObject(StandInServer.readData("gift_codes.json")).optJSONObject(code);
            if (gift == null || !usedGiftCodes.add(code)) {
                return new JSONObject().put("code", "201").put("message", "礼包码无效或已被使用");
            }
            return new JSONObject().put("code", "200").put("message", "ok").put("result", gift);
        }
        return new JSONObject().put("code", "404").put("message", "接口不存在：" + path);
    }
}
