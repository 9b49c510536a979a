/*
 * Turns a raw response into a JSON success or one of two failure callbacks. The body is decoded as
 * UTF-8 text and parsed. A parse error counts as the error only when there was none before.
 * Subclasses override only the callbacks they need, and the others do nothing.
 */
package cn.m4399.recharge.thirdparty.http;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A response read as a JSON object: onSuccess for a 2xx answer that is one; otherwise onFailure with
 * the object the server sent, or with its text.
 */
public class JsonResponseHandler extends ResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    @Override
    final void onResponse(int status, Header[] headers, String contentType, byte[] body, Throwable error) {
        // A null body, for example after a connection error, gives null text.
        String text = body == null ? null : new String(body, StandardCharsets.UTF_8);
        Object json = null;
        try {
            // nextValue can also return an array, a string or a number. Only a JSONObject counts
            // below.
            json = text == null ? null : new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // A transport error takes priority over the parse error.
            error = error == null ? e : error;
        }
        // For example, a 500 response with {"code":1} goes to the errorResponse overload.
        if (error == null && status / 100 == 2 && json instanceof JSONObject) {
            onSuccess(status, headers, (JSONObject) json);
        } else if (json instanceof JSONObject) {
            onFailure(status, headers, error, (JSONObject) json);
        } else {
            // Used for text that is not an object, and for a null body.
            onFailure(status, headers, text, error);
        }
    }
}
