// Stand-in for the recharge (billing) service at m.pay-service.example, written for this project (not part
// of the SDK). It answers the recharge SDK's calls from the data files stubs/data/recharge_*.json and keeps
// orders in memory. Every order is unpaid until a test's own call, markPaid(orderId), says it is paid.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths: /pay/sdk_pay_config.php (the pay-type config of recharge_config.json, for a request naming its
 * app_id); /pay/sdk_pay_order.php (a new order: error, mark_repeat for an order id it knows,
 * request_unusual for an account of recharge_orders.json's "watched" list until it passed a captcha,
 * else success with the account's uid); /pay/sdk_pay_notify.php?ac= pending (the account's paid,
 * undelivered orders), delivered, captcha (a PNG; the code is kept per session cookie), checkcap, and
 * inquiry (an order's state: order_stat 1 once paid, else 0; the order is named in the query or the form).
 */
public class RechargeService {
    public static final String HOST = "m.pay-service.example";

    /** Orders by id: order, uid, money, subject, state (unpaid, paid, delivered); seeded from recharge_orders.json. */
    private static Map<String, JSONObject> orders;
    private static final Set<String> watched = new HashSet<String>();
    private static final Set<String> verifiedUids = new HashSet<String>();
    /** Captcha codes by session. */
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final Random random = new Random();
    private static int nextId = 1;
    private static String lastCaptcha;
    private static String lastOrder;

    /** The payment's word that an order is paid: the pending check then reports it once, until delivered. */
    public static synchronized void markPaid(String orderId) throws IOException, JSONException {
        JSONObject order = orders().get(orderId);
        if (order != null && "unpaid".equals(order.optString("state"))) {
            order.put("state", "paid");
        }
    }

    /** The code the last captcha image shows (what a player reads off it). */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The id of the last order it took (what the pay page shows a player). */
    public static synchronized String lastOrder() {
        return lastOrder;
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = StandInServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String session = session(exchange);
        if ("ac=captcha".equals(query)) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            captchas.put(session, code);
            lastCaptcha = code;
            BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        JSONObject answer;
        if (path.equals("/pay/sdk_pay_config.php")) {
            answer = params.containsKey("app_id")
                    ? result("success", null).put("result", new JSONObject(StandInServer.readData("recharge_config.json")))
                    : result("error", "缺少游戏编号");
        } else if (path.equals("/pay/sdk_pay_order.php")) {
            answer = order(params);
        } else if ("ac=pending".equals(query)) {
            JSONArray list = new JSONArray();
            for (JSONObject order : orders().values()) {
                String uid = params.get("uid");
                if ("paid".equals(order.optString("state")) && order.optString("uid").equals(uid)) {
                    list.put(order);
                }
            }
            answer = result("success", null).put("orders", list);
        } else if ("ac=delivered".equals(query)) {
            JSONObject order = orders().get(params.get("order"));
            if (order != null && "paid".equals(order.optString("state"))) {
                order.put("state", "delivered");
            }
            answer = result(order == null ? "error" : "success", null);
        } else if (query != null && query.startsWith("ac=inquiry")) {
            JSONObject order = orders().get(query.startsWith("ac=inquiry&order=") ? query.substring(17) : params.get("order"));
            answer = order == null ? result("error", "订单不存在")
                    : result("success", null).put("order_stat", "unpaid".equals(order.optString("state")) ? "0" : "1");
        } else if ("ac=checkcap".equals(query)) {
            String code = captchas.get(session);
            boolean right = code != null && code.equals(params.get("captcha"));
            if (right) {
                captchas.remove(session);
                verifiedUids.add(params.get("uid"));
            }
            answer = result(right ? "success" : "captcha_error", right ? null : "验证码错误");
        } else {
            StandInServer.reply(exchange, 404, "application/json; charset=utf-8", result("error", "接口不存在：" + path).toString()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject order(Map<String, String> params) throws IOException, JSONException {
        double money;
        try {
            money = Double.parseDouble(params.get("money"));
        } catch (RuntimeException e) {
            money = 0;
        }
        String uid = params.get("uid");
        orders();
        if (money <= 0) {
            return result("error", "充值金额错误");
        }
        if (params.get("order") != null && orders.containsKey(params.get("order"))) {
            return result("mark_repeat", "订单已提交，请勿重复提交");
        }
        if (uid != null && watched.contains(uid) && !verifiedUids.contains(uid)) {
            return result("request_unusual", "请输入验证码");
        }
        uid = uid == null || uid.isEmpty() ? "u" + (10000 + nextId) : uid;
        String id = params.get("order") != null ? params.get("order") : "r" + (nextId++);
        JSONObject order = new JSONObject().put("order", id).put("uid", uid).put("money", params.get("money"))
                .put("subject", params.get("subject")).put("state", "unpaid");
        orders().put(id, order);
        lastOrder = id;
        // What the pay channels go on with: the order string for Alipay, the QQ wallet link, and the web pay
        // page (it ends at the order's result, the inquiry answer).
        String alipay = "out_trade_no=\"" + id + "\"&total_fee=\"" + params.get("money") + "\"";
        String web = "https://" + HOST + "/pay/sdk_pay_notify.php?ac=inquiry&order=" + id;
        return result("success", null).put("uid", uid).put("extra", new JSONObject().put("order", id).put("params", alipay)
                .put("url", "mqqapi://forward/pay?order=" + id).put("pay_url", web));
    }

    private static Map<String, JSONObject> orders() throws IOException, JSONException {
        if (orders == null) {
            orders = new HashMap<String, JSONObject>();
            JSONObject seed = new JSONObject(StandInServer.readData("recharge_orders.json"));
            JSONObject list = seed.getJSONObject("orders");
            for (Iterator<String> ids = list.keys(); ids.hasNext();) {
                String id = ids.next();
                orders.put(id, list.getJSONObject(id).put("order", id).put("state", "unpaid"));
            }
            JSONArray uids = seed.getJSONArray("watched");
            for (int i = 0; i < uids.length(); i++) {
                watched.add(uids.getString(i));
            }
        }
        return orders;
    }

    private static JSONObject result(String stat, String msg) throws JSONException {
        return new JSONObject().put("stat", stat).put("msg", msg == null ? "" : msg);
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("session=")) {
            return cookie.substring("session=".length());
        }
        String session = "s" + random.nextInt(1000000);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        return session;
    }
}
