package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Replacement for the HTTP helper (not served here): postString() hands on to okhttp3 and delivers
 * the answer on the main looper. Each request's url is resolved against the base url in the system
 * property {@value #BASE_URL_PROPERTY} (default http://localhost:8080/), which points the app's
 * requests at the config server stand-in on this machine.
 */
public class OkHttpUtils {
    public static final String BASE_URL_PROPERTY = "ad.server.url";
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url = "";
        private String content = "";
        private MediaType mediaType;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final PostStringBuilder builder;

        RequestCall(PostStringBuilder builder) {
            this.builder = builder;
        }

        public void execute(StringCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            // Unlike the library, which uses the url as given, this resolves it against the base
            // url.
            HttpUrl base = HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/"));
            HttpUrl url = base.resolve(builder.url);
            if (url == null) {
                main.post(() -> callback.onError(null, null, new IOException("bad url: " + builder.url), 0));
                return;
            }
            // A null media type sends no Content-Type here; the library falls back to plain text
            // in utf-8.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(builder.mediaType, builder.content)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        // The id is always 0; the library passes the id set on its builder.
                        main.post(() -> callback.onResponse(body, 0));
                    } else {
                        main.post(() -> callback.onError(call, response, new IOException("HTTP " + response.code()), 0));
                    }
                }
            });
        }
    }
}
