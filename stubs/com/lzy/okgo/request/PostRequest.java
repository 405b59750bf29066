// Stand-in for OkGo (not served): a POST whose params go in a form-encoded body.
package com.lzy.okgo.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends the params form-encoded as the POST body, with a fixed UTF-8 Content-Type.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    void writeBody(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encodedParams().getBytes(StandardCharsets.UTF_8));
        }
    }
}
