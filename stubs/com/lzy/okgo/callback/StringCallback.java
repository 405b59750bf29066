// Stand-in for OkGo (not served): told the text of an answer on the main thread. onSuccess gets a 2xx answer;
// onError gets any other answer (with its text) or a failed connection (with a null body).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
