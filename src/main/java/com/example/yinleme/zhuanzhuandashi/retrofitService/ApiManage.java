/*
 * Builds and caches one Retrofit Api whose calls return RxJava 2 Observables and whose JSON bodies
 * Gson parses. getApi builds it on first use from the override URL, or from the default when there
 * is none. setBaseUrl replaces the client at once, so a caller that keeps an earlier Api reference
 * keeps the earlier address.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit client of the app's server. The base URL is a setting: the string resource
 * `api_base_url` unless setBaseUrl points it elsewhere (the tests and the start command point it at
 * the stand-in server).
 */
public class ApiManage {

    private static final String FALLBACK_BASE_URL = "http://localhost:8080/";

    private static String baseUrl;
    private static Api api;

    public static synchronized Api getApi() {
        if (api == null) {
            // Built only once; later calls reuse the cached client.
            api = build(baseUrl != null ? baseUrl : defaultBaseUrl());
        }
        return api;
    }

    /** Points every later request at url and rebuilds the client. */
    public static synchronized void setBaseUrl(String url) {
        // Retrofit rejects a base URL whose path does not end in a slash, so a slash is added when
        // missing.
        baseUrl = url.endsWith("/") ? url : url + "/";
        api = build(baseUrl);
    }

    private static String defaultBaseUrl() {
        App app = App.getApp();
        // Before the App object exists the string resource cannot be read, so the fixed local
        // address is used instead.
        return app != null ? app.getString(R.string.api_base_url) : FALLBACK_BASE_URL;
    }

    private static Api build(String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(new OkHttpClient.Builder().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(Api.class);
    }
}
