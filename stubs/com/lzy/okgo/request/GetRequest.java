// Stand-in for OkGo (not served): a GET whose params go in the URL's query.
package com.lzy.okgo.request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    String requestUrl() {
        String query = encodedParams();
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }
}
