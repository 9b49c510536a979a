/*
 * Turns a raw response into a binary success or a failure.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * A response taken as bytes, when it is a 2xx answer of one of the allowed content types.
 */
public abstract class BinaryResponseHandler extends ResponseHandler {
    private final String[] allowedContentTypes;

    public BinaryResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error);

    @Override
    final void onResponse(int status, Header[] headers, String contentType, byte[] body, Throwable error) {
        // The media type is compared without parameters, so "image/png; charset=x" becomes
        // "image/png". A missing header gives "".
        String type = contentType == null ? "" : contentType.split(";")[0].trim();
        // Success needs no error, a status of 200 to 299, and an exact match in the allowed list.
        if (error == null && status / 100 == 2 && Arrays.asList(allowedContentTypes).contains(type)) {
            onSuccess(status, headers, body);
        } else {
            // A failure with no exception gets an IOException naming the status and type, for
            // example "HTTP 404 text/html".
            onFailure(status, headers, body, error != null ? error : new IOException("HTTP " + status + " " + type));
        }
    }
}
