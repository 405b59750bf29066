// Stand-in for OkGo (not served): the answer to a request; body() is null when no answer came.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
