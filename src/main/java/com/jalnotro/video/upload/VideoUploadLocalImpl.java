/*
 * Uploads a video and then its cover image in two sequential multipart posts to the server. The
 * image upload starts only from the video's success callback. The bean, callback and cancel flag
 * are fields shared by both steps. Each stored result is the response's file_name, or url when
 * file_name is empty; url_full is never read. Any rejection, transport error or parse exception
 * reports onFailure once, unless cancel() was called first.
 */
package com.jalnotro.video.upload;

import android.text.TextUtils;

import com.jalnotro.common.CommonAppConfig;
import com.jalnotro.common.http.HttpClient;
import com.jalnotro.common.upload.UploadSizeHelper;
import com.jalnotro.common.utils.L;
import com.jalnotro.common.utils.ToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 本地服务器视频上传实现
 * <p>
 * 需要上传两个文件：视频本体 + 视频截图。
 * 先上传视频，成功后再上传截图，两个文件都上传完成后才回调 onSuccess。
 * <p>
 * 返回示例：
 * <pre>
 * {
 *   "ret": 200,
 *   "data": {
 *     "code": 0,
 *     "msg": "",
 *     "info": [ { "url": "...", "url_full": "...", "file_name": "..." } ]
 *   }
 * }
 * </pre>
 */
public class VideoUploadLocalImpl implements VideoUploadStrategy {

    private static final String TAG = "VideoUploadLocalImpl";

    private VideoUploadCallback mCallback;
    private VideoUploadBean mBean;
    private boolean mCanceled;

    @Override
    public void upload(VideoUploadBean bean, VideoUploadCallback callback) {
        // Null input is ignored without notifying anyone.
        if (bean == null || callback == null) {
            return;
        }
        mBean = bean;
        mCallback = callback;
        // Resetting the flag lets the same instance upload again after an earlier cancel.
        mCanceled = false;
        File videoFile = bean.getVideoFile();
        File imageFile = bean.getImageFile();
        // Both files are checked up front, so a missing image fails before any video data is sent.
        if (videoFile == null || !videoFile.exists() || imageFile == null || !imageFile.exists()) {
            callback.onFailure();
            return;
        }
        // 文件大小超限提示
        if (!UploadSizeHelper.checkOrToast(videoFile)) {
            callback.onFailure();
            return;
        }
        // 先上传视频
        uploadOne(videoFile, true);
    }

    private void uploadOne(final File file, final boolean isVideo) {
        if (mCanceled) {
            return;
        }
        String url = CommonAppConfig.HOST + "/appapi/?service=Upload.upload";
        OkHttpClient okHttpClient = HttpClient.getInstance().getUploadClient();
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            // For example, an unnamed video would be sent as v_ followed by the current
            // milliseconds and .mp4.
            fileName = isVideo ? ("v_" + System.currentTimeMillis() + ".mp4")
                    : ("c_" + System.currentTimeMillis() + ".jpg");
        }
        PostRequest request = OkGo.post(url)
                .client(okHttpClient)
                .isMultipart(true)
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("file", file, fileName);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (mCanceled) {
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    if (json == null || json.getIntValue("ret") != 200) {
                        fail(null);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    if (data == null || data.getIntValue("code") != 0) {
                        String msg = data != null ? data.getString("msg") : null;
                        // fail shows a non-empty server msg as a toast before reporting failure.
                        fail(msg);
                        return;
                    }
                    // A missing or empty info array throws here and is handled in the catch below.
                    JSONObject info = data.getJSONArray("info").getJSONObject(0);
                    String fileName = info.getString("file_name");
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = info.getString("url");
                    }
                    // An empty file_name and url is treated as failure, so an empty result is
                    // never stored.
                    if (TextUtils.isEmpty(fileName)) {
                        fail(null);
                        return;
                    }
                    if (isVideo) {
                        // The video result is stored before the image step, so it stays on the
                        // bean even if the image upload later fails.
                        mBean.setResultVideoUrl(fileName);
                        // 继续上传截图
                        uploadOne(mBean.getImageFile(), false);
                    } else {
                        mBean.setResultImageUrl(fileName);
                        if (mCallback != null) {
                            mCallback.onSuccess(mBean);
                        }
                    }
                } catch (Throwable e) {
                    L.e(TAG, "parse failed: " + e.getMessage());
                    fail(null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                L.e(TAG, "upload error: " + (response != null ? response.getException() : null));
                fail(null);
            }
        });
    }

    private void fail(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg);
        }
        // After cancel() the failure callback is suppressed.
        if (mCallback != null && !mCanceled) {
            mCallback.onFailure();
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; a pending request still completes, but its result is ignored and the
        // image step does not start.
        mCanceled = true;
    }
}
