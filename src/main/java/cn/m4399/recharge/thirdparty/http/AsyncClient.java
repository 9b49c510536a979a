/*
 * Runs each HTTP request on a shared background pool and delivers the outcome on the main thread.
 * send calls onStart first, then does the network work off the main thread, and finally posts
 * onResponse followed by onFinish. Each client has its own CookieManager, so cookies from
 * responses are sent back on later requests through that client only.
 */
package cn.m4399.recharge.thirdparty.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Sends requests on a background thread and answers on the main thread. A client keeps the cookies
 * its servers set, so requests made through one client share a session.
 */
public class AsyncClient {
    /**
     * Cached pool threads are created as needed. They are daemons, so they do not keep the process
     * alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "recharge-http");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each instance has its own cookie store.
     */
    private final CookieManager cookies = new CookieManager();

    public AsyncClient(Context context) {
    }

    /** POST with a form body when params is non-null, else GET. */
    void send(final String url, final RequestParams params, final ResponseHandler handler) {
        // onStart runs on the calling thread, before any network work.
        handler.onStart();
        executor.execute(() -> {
            int status = 0;
            Header[] headers = null;
            String contentType = null;
            byte[] body = null;
            Throwable error = null;
            try {
                URI uri = new URI(url);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Asks the store for the cookies that match this URI. When there are none, no
                // Cookie header is sent.
                List<String> cookie = cookies.get(uri, Collections.<String, List<String>>emptyMap()).get("Cookie");
                if (cookie != null && !cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", String.join("; ", cookie));
                }
                // With params, the request becomes a POST with a UTF-8 form body.
                if (params != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                status = conn.getResponseCode();
                // Saves any Set-Cookie headers from this response for later requests.
                cookies.put(uri, conn.getHeaderFields());
                List<Header> list = new ArrayList<Header>();
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    // HttpURLConnection lists the status line under a null key, and it is skipped
                    // here.
                    for (String value : field.getKey() == null ? Collections.<String>emptyList() : field.getValue()) {
                        list.add(new BasicHeader(field.getKey(), value));
                    }
                }
                headers = list.toArray(new Header[0]);
                contentType = conn.getContentType();
                // For statuses of 400 and above the error stream is read, so the body of an error
                // page still reaches the handler. That stream can be null.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    // Reads the whole body into memory.
                    in.transferTo(bytes);
                    in.close();
                }
                body = bytes.toByteArray();
            } catch (Exception e) {
                error = e;
            }
            // Copied into final locals so the posted lambda can capture them.
            final int s = status;
            final Header[] h = headers;
            final String type = contentType;
            final byte[] b = body;
            final Throwable t = error;
            // onResponse and then onFinish run on the main thread, even after a failure.
            mainHandler.post(() -> {
                handler.onResponse(s, h, type, b, t);
                handler.onFinish();
            });
        });
    }
}
