/* Stand-in for OkGo's PostRequest: a multipart POST through OkHttp, answered on the main thread. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final MultipartBody.Builder mBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private OkHttpClient mClient;

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest client(OkHttpClient client) {
        mClient = client;
        return this;
    }

    /**
     * The argument is ignored and the body is always a multipart form, whereas OkGo sends a
     * URL-encoded form when isMultipart is false and no file is added.
     */
    public PostRequest isMultipart(boolean isMultipart) {
        return this;
    }

    public PostRequest params(String key, String value) {
        mBody.addFormDataPart(key, value == null ? "" : value);
        return this;
    }

    public PostRequest params(String key, File file, String fileName) {
        mBody.addFormDataPart(key, fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public void execute(final StringCallback callback) {
        Request request = new Request.Builder().url(mUrl).post(mBody.build()).build();
        // Without a prior client() call mClient is null here, whereas OkGo falls back to its
        // global OkHttpClient.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sMainHandler.post(() -> callback.onError(new Response<>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response answer) {
                try {
                    Response<String> response = new Response<>(answer.body().string(),
                            answer.isSuccessful() ? null : new IOException("HTTP " + answer.code()));
                    sMainHandler.post(() -> {
                        if (response.getException() == null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
