package cn.m4399.recharge.thirdparty.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters in the order they were put; a null key or value is left out.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps the order of first insertion, so putting an existing key again replaces
     * its value but keeps its original place in the body.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** The url-encoded form body. */
    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // URLEncoder uses form encoding, so a space becomes '+' rather than %20.
            body.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString();
    }
}
