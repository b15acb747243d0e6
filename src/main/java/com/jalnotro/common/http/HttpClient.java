/*
 * Shares one OkHttpClient for uploads across the process, so its connection pool and threads are
 * reused between requests.
 */
package com.jalnotro.common.http;

import okhttp3.OkHttpClient;

public class HttpClient {

    private static final HttpClient sInstance = new HttpClient();

    private final OkHttpClient mUploadClient = new OkHttpClient();

    public static HttpClient getInstance() {
        return sInstance;
    }

    public OkHttpClient getUploadClient() {
        return mUploadClient;
    }
}
