/*
 * Posts a form or JSON body synchronously through one shared OkHttpClient and returns the response
 * body as a string, whatever the HTTP status.
 */
package com.prirefen.backend.utils;

import com.alibaba.fastjson.JSON;

import lombok.SneakyThrows;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientUtil {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Shared so every call reuses the same connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String postFormBody(String url, FormBody formBody) {
        return post(url, formBody);
    }

    public static String postObject(String url, Object obj) {
        return post(url, RequestBody.create(JSON.toJSONString(obj), JSON_TYPE));
    }

    /**
     * SneakyThrows lets IOException from execute escape without a throws clause.
     */
    @SneakyThrows
    private static String post(String url, RequestBody body) {
        // try-with-resources closes the response, returning its connection to the pool.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return response.body().string();
        }
    }
}
