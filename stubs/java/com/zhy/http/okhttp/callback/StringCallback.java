package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Replacement for the HTTP helper's StringCallback: the answer's body as text, on the main looper.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
