/*
 * Posts form-encoded data asynchronously with OkHttp and reports the result to an optional
 * callback. Each map entry becomes one form field. The call runs on OkHttp's own threads, so the
 * callback is invoked away from the caller's thread.
 */
package com.lorrolio.degrees.app.web;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends form posts in the background.
 */
public class RequestManager {

    /**
     * One shared client, so every post reuses the same connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Told the answer of a post, or its failure (answer null).
     */
    public interface RequestCallback {
        void onRequestFinished(boolean success, String response);
    }

    public static void postRequest(String url, Map<String, String> params, final RequestCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onRequestFinished(false, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before close, because closing releases it. Success then means
                // an HTTP status from 200 to 299.
                String body = response.body() != null ? response.body().string() : null;
                response.close();
                if (callback != null) {
                    callback.onRequestFinished(response.isSuccessful(), body);
                }
            }
        });
    }
}
