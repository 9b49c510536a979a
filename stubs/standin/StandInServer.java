// Stand-in for the SDK's own server and the pay-order API, written for this project (not part of the SDK).
// It answers the paths the SDK calls, from the JSON data files in stubs/data, and keeps what is posted in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.OrderStateConfig;

/**
 * HTTPS on 443 (key store named by the System property standin.keystore, password "standin") and
 * HTTP on 80, both on the loopback address, one handler for all paths. Data files are read from the
 * folder named by the System property standin.data (default stubs/data) at each request.
 */
public class StandInServer {
    /** Paths under kengsdk/api/ answered with the data file of the same name (name + ".json"). */
    private static final List<String> FILE_APIS = Arrays.asList("getParamsOnlineList", "getAppProductList",
            "getAnnouncementList", "getAdPointAndPlanList", "getLastVersionInfo");
    /** The key that the pay service and the SDK share for order signatures. */
    private static final String SIGN_KEY = "salt.example";
    /** The verify code while an order is not paid yet. */
    private static final int NOT_PAID = 402;

    private static boolean started;
    /** Comments by group + "/" + levelKey, seeded from comments.json at first use. */
    private static final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
    /** Posted comments awaiting review (the SDK says so to the player): not listed. */
    private static final JSONArray pendingComments = new JSONArray();
    private static int nextCommentId = 1000;
    /** Praises given, as token + "/" + cid: each accepted once, held (not yet in the listed count). */
    private static final Set<String> praises = new HashSet<String>();
    private static final Set<String> usedCodes = new HashSet<String>();
    /** Orders by id, each with the code verify answers next: NOT_PAID, DELIVER or DELIVERED. */
    private static final Map<String, Integer> orders = new HashMap<String, Integer>();

    /**
     * Starts both servers once, then makes one request: the first HTTPS connection of a sandbox sets up its
     * TLS classes, which can take longer than the SDK's requests wait.
     */
    public static void start() {
        serve();
        try {
            new URL("https://api.demosdk.example/kengsdk/api/getServerTime").openStream().readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server does not answer", e);
        }
    }

    private static synchronized void serve() {
        if (started) {
            return;
        }
        try {
            char[] password = "standin".toCharArray();
            KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("standin.keystore")), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS sets up its tables once, on first use, through the first security
            // provider; under Robolectric (tests) that can be Conscrypt, which fails at it. Set it up
            // here, with Conscrypt taken out for the moment if it is in.
            Provider conscrypt = Security.getProvider("Conscrypt");
            int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            if (conscrypt != null) {
                Security.removeProvider("Conscrypt");
            }
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) {
                    Security.insertProviderAt(conscrypt, position);
                }
            }

            // Each Robolectric sandbox loads this class anew: a server that an earlier sandbox started is
            // stopped, so that this sandbox's handler (and its state) answers.
            Object earlier = System.getProperties().get("standin.servers");
            if (earlier != null) {
                for (HttpServer server : (HttpServer[]) earlier) {
                    server.stop(0);
                }
            }
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::handle);
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", StandInServer::handle);
            http.start();
            System.getProperties().put("standin.servers", new HttpServer[] {https, http});
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        started = true;
    }

    /** The payment service's word that an order is paid: verify answers 200 once, then 201. */
    public static synchronized void markPaid(String orderId) {
        if (!Integer.valueOf(OrderStateConfig.DELIVERED).equals(orders.get(orderId))) {
            orders.put(orderId, OrderStateConfig.DELIVER);
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[standin] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        if (RechargeService.HOST.equals(host)) {
            RechargeService.handle(exchange);
            return;
        }
        if (path.startsWith("/image/")) {
            sendImage(exchange, path.substring("/image/".length()));
            return;
        }
        String reply;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean gameApi = "m.gameapi.example".equals(host);
            JSONObject params = gameApi || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String api = path.startsWith("/kengsdk/api/") ? path.substring("/kengsdk/api/".length()) : null;
            if (gameApi) {
                reply = GameApiService.answer(path, body).toString();
            } else if (api != null && FILE_APIS.contains(api)) {
                reply = readData(api + ".json");
            } else if ("getServerTime".equals(api)) {
                reply = new JSONObject().put("code", 0)
                        .put("data", new JSONObject().put("time", System.currentTimeMillis())).toString();
            } else if ("getRedemptionCodeProduct".equals(api)) {
                reply = redeem(params.optString("code")).toString();
            } else if (path.equals("/level/api/commentList")) {
                reply = commentList(params).toString();
            } else if (path.equals("/level/api/commentSubmit")) {
                reply = commentSubmit(params).toString();
            } else if (path.equals("/level/api/commentPraise")) {
                reply = commentPraise(params.optString("token"), params.optString("id")).toString();
            } else if (path.equals("/api/order/client")) {
                reply = client(params).toString();
            } else if (path.startsWith("/api/order/verify/") && path.split("/").length == 6) {
                String[] parts = path.split("/");
                reply = new JSONObject().put("code", verify(parts[4], parts[5])).toString();
            } else {
                status = 404;
                reply = new JSONObject().put("code", 404).put("message", "接口不存在：" + path).toString();
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        reply(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the answer (an empty one without a body). */
    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The fields of a form post. */
    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A picture (a recommended app's) from the data folder, by file name. */
    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        File file = dataFile(name).toFile();
        byte[] bytes = file.isFile() && !name.contains("/") ? Files.readAllBytes(file.toPath()) : new byte[0];
        reply(exchange, bytes.length > 0 ? 200 : 404, "image/png", bytes);
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name)), StandardCharsets.UTF_8);
    }

    private static Path dataFile(String name) {
        return Paths.get(System.getProperty("standin.data", "stubs/data"), name);
    }

    /** A known unused code gives its product and is used up; anything else is refused. */
    private static JSONObject redeem(String code) throws IOException, JSONException {
        JSONObject codes = new JSONObject(readData("redemption_codes.json"));
        if (!codes.has(code)) {
            return new JSONObject().put("code", 1001).put("message", "兑换码不存在");
        }
        if (usedCodes.contains(code)) {
            return new JSONObject().put("code", 1002).put("message", "兑换码已被使用");
        }
        usedCodes.add(code);
        return new JSONObject().put("code", 0).put("message", "兑换成功").put("data", codes.getJSONObject(code));
    }

    private static JSONArray commentsOf(String group, String levelKey) throws IOException, JSONException {
        String key = group + "/" + levelKey;
        if (!comments.containsKey(key)) {
            JSONObject seed = new JSONObject(readData("comments.json")).optJSONObject(group);
            JSONArray list = seed == null ? null : seed.optJSONArray(levelKey);
            comments.put(key, list == null ? new JSONArray() : list);
        }
        return comments.get(key);
    }

    private static JSONObject commentList(JSONObject params) throws IOException, JSONException {
        JSONArray all = commentsOf(params.optString("group"), params.optString("levelKey"));
        int page = Math.max(1, params.optInt("page", 1));
        int size = Math.max(1, params.optInt("size", 20));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject commentSubmit(JSONObject params) throws IOException, JSONException {
        JSONObject comment = new JSONObject()
                .put("cid", String.valueOf(nextCommentId++))
                .put("content", params.optString("content"))
                .put("nickname", "玩家")
                .put("man", "1")
                .put("praiseCount", 0)
                .put("group", params.optString("group"))
                .put("levelKey", params.optString("levelKey"));
        pendingComments.put(comment);
        return new JSONObject().put("code", 0).put("message", "评论成功，等待审核");
    }

    /** Praise of a comment already listed (by cid), once per token; held, as the SDK counts it locally. */
    private static JSONObject commentPraise(String token, String id) throws JSONException {
        if (!praises.add(token + "/" + id)) {
            return new JSONObject().put("code", 1003).put("message", "已经赞过了");
        }
        for (JSONArray list : comments.values()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject comment = list.getJSONObject(i);
                if (id.equals(comment.optString("cid"))) {
                    return new JSONObject().put("code", 0).put("message", "点赞成功");
                }
            }
        }
        return new JSONObject().put("code", 404).put("message", "评论不存在");
    }

    /** Records a signed order (unpaid); a bad sign or a money value that is no number is refused. */
    private static JSONObject client(JSONObject params) throws Exception {
        String sign = (String) params.remove("sign");
        if (!sign(params).equalsIgnoreCase(sign)) {
            return new JSONObject().put("code", OrderStateConfig.SIGN_ERROR).put("message", "签名错误");
        }
        if (params.has("money") && !params.getString("money").matches("\\d+(\\.\\d+)?")) {
            return new JSONObject().put("code", 400).put("message", "金额格式错误：" + params.getString("money"));
        }
        String orderId = params.getString("orderId");
        orders.putIfAbsent(orderId, NOT_PAID);
        return new JSONObject().put("code", 0).put("message", "订单已创建").put("orderId", orderId);
    }

    private static int verify(String orderId, String sign) throws Exception {
        if (!sign(new JSONObject().put("orderId", orderId)).equalsIgnoreCase(sign)) {
            return OrderStateConfig.SIGN_ERROR;
        }
        Integer code = orders.get(orderId);
        if (code == null) {
            return OrderStateConfig.NOT_EXIST;
        }
        if (code == OrderStateConfig.DELIVER) {
            orders.put(orderId, OrderStateConfig.DELIVERED);
        }
        return code;
    }

    /** The pay service's signature: MD5 (hex) of the fields' sorted non-blank "key=value" pairs joined by "&", then "&" and its key. */
    private static String sign(JSONObject fields) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = fields.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = String.valueOf(fields.get(key));
            if (!value.trim().isEmpty()) {
                text.append(key).append('=').append(value).append('&');
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(SIGN_KEY).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
