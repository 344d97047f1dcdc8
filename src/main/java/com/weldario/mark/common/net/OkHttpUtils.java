/*
 * Sends form-encoded POST requests through one lazily created OkHttpClient with a 10 s connect and
 * 30 s read timeout, shared by every caller. Both request methods build the form from the map with
 * buildPost. The synchronous call returns the body of a 2xx response, null for any other status,
 * and throws on network failure. The asynchronous call reports exactly one outcome to
 * IOkHttpCallback on OkHttp's worker thread: onSuccess with the body, onError for a non-2xx
 * status, or onFailure for transport or body-read errors.
 */
package com.weldario.mark.common.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 以表单POST调用服务器接口
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one client, and with it one
     * connection pool.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    private static Request buildPost(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys whose value is null are left out of the form.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    /**
     * 同步请求，返回服务器的应答；失败时返回null
     */
    public String _postAsString(String url, Map<String, String> params) throws IOException {
        Response response = client.newCall(buildPost(url, params)).execute();
        try {
            // string() reads the whole body into memory.
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            // Closing the response returns its connection to the pool even when the body was not
            // read.
            response.close();
        }
    }

    /**
     * 异步请求，在网络线程里回调
     */
    public void post(String url, Map<String, String> params, final IOkHttpCallback callback) {
        final Request request = buildPost(url, params);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String body;
                        // Reading the body can fail after the headers have arrived. That failure
                        // is sent to onFailure so the callback still hears exactly one outcome.
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            callback.onFailure(request, e);
                            return;
                        }
                        callback.onSuccess(response, body);
                    } else {
                        // For example, a 404 status calls onError with code 404 and an IOException
                        // reading "HTTP 404".
                        callback.onError(response, response.code(), new IOException("HTTP " + response.code()));
                    }
                } finally {
                    // The response is closed after the callback returns, but the body has already
                    // been read into a string by then.
                    response.close();
                }
            }
        });
    }
}
