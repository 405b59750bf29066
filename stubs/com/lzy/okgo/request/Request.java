// Stand-in for OkGo (not served): the common part of GET and POST. execute() sends the request on a
// background thread over HttpURLConnection and answers the callback on the main thread. A param whose value
// is null is left out.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps headers and params in insertion order; execute() opens one HttpURLConnection per call on a
 * new thread, lets subclasses supply the URL and body, and counts only status 200 to 299 as
 * success.
 */
public abstract class Request<T, R extends Request<T, R>> {
    final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders httpHeaders) {
        headers.headersMap.putAll(httpHeaders.headersMap);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    String encodedParams() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    String requestUrl() {
        return url;
    }

    void writeBody(HttpURLConnection connection) throws IOException {
    }

    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = -1;
            String body = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl()).openConnection();
                for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                writeBody(connection);
                code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
                connection.disconnect();
            } catch (IOException e) {
                // A failed connection only prints its stack trace, and the Response passed to
                // onError carries no exception, whereas OkGo's Response exposes one through
                // getException().
                e.printStackTrace();
            }
            Response<String> response = new Response<>(body);
            boolean ok = code >= 200 && code < 300;
            main.post(() -> {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            });
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
