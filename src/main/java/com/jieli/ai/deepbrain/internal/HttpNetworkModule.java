/*
 * Serializes any object to JSON with Gson and posts it asynchronously with OkHttp. The outcome
 * comes back through this class's own Callback as a transport failure, a non-success status, or
 * the response body.
 */
package com.jieli.ai.deepbrain.internal;

import com.google.gson.Gson;
import com.jieli.jlAI.util.Debug;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以json形式POST请求（OkHttp，代理取系统默认设置）
 */
public class HttpNetworkModule {
    private static final String tag = "HttpNetworkModule";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();

    public void post(String url, Object data, final Callback callback) {
        String json = gson.toJson(data);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp background thread, not on
        // the caller's thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(tag, "post failed: " + e.getMessage());
                // Network errors carry code -1, which keeps them apart from real HTTP status
                // codes.
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before the response is closed, because it
                // cannot be read after close; a missing body becomes an empty string.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    callback.onFailure(response.code(), body);
                }
            }
        });
    }

    public interface Callback {
        void onFailure(int code, String response);

        void onResponse(String json);
    }
}
