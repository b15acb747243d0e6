/*
 * Uploads a list of files to the app server one at a time, sending each as a multipart post with
 * the uid and token. The next request starts only from the previous response callback, and mIndex
 * is the cursor shared between these steps. Each success stores the remote address on its bean and
 * marks it done; after the last file the callback receives the whole list. A missing or oversized
 * file, a transport error, a rejected response or a parse exception ends the run with onFailure,
 * and no later files are sent. cancel does not abort a request in flight; it only sets a flag that
 * is checked when the response arrives.
 */
package com.jalnotro.video.upload;

import android.text.TextUtils;

import com.jalnotro.common.CommonAppConfig;
import com.jalnotro.common.http.HttpClient;
import com.jalnotro.common.upload.UploadSizeHelper;
import com.jalnotro.common.utils.L;
import com.jalnotro.common.utils.StringUtil;
import com.jalnotro.common.utils.ToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 本地服务器文件上传实现
 * <p>
 * 服务端地址：CommonAppConfig.HOST + "/appapi/?service=Upload.upload"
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
public class FileUploadLocalImpl implements FileUploadStrategy {

    private static final String TAG = "FileUploadLocalImpl";

    private FileUploadCallback mFileUploadCallback;
    private List<FileUploadBean> mUpLoadList;
    private int mIndex;
    private boolean mCanceled;

    @Override
    public void upload(List<FileUploadBean> upLoadList, FileUploadCallback callback) {
        // With no callback there is nothing to report to, so it returns without uploading.
        if (callback == null) {
            return;
        }
        // An empty list counts as a failure rather than an immediate success.
        if (upLoadList == null || upLoadList.size() == 0) {
            callback.onFailure();
            return;
        }
        mUpLoadList = upLoadList;
        mFileUploadCallback = callback;
        mIndex = 0;
        mCanceled = false;
        uploadNext();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }

    private void uploadNext() {
        if (mIndex >= mUpLoadList.size()) {
            if (mFileUploadCallback != null) {
                mFileUploadCallback.onSuccess(mUpLoadList);
            }
            return;
        }
        final FileUploadBean bean = mUpLoadList.get(mIndex);
        // A null bean or missing file stops the whole batch, and earlier beans keep their success
        // flags.
        if (bean == null || bean.getOriginFile() == null || !bean.getOriginFile().exists()) {
            if (mFileUploadCallback != null) {
                mFileUploadCallback.onFailure();
            }
            return;
        }
        // 文件大小超限提示
        if (!UploadSizeHelper.checkOrToast(bean.getOriginFile())) {
            if (mFileUploadCallback != null) {
                mFileUploadCallback.onFailure();
            }
            return;
        }
        String fileName = bean.getOriginFile().getName();
        if (TextUtils.isEmpty(fileName)) {
            // Falls back to a generated name so the multipart part still has a file name.
            fileName = StringUtil.generateVoiceFileName();
        }
        String url = CommonAppConfig.HOST + "/appapi/?service=Upload.upload";
        OkHttpClient okHttpClient = HttpClient.getInstance().getUploadClient();
        // uid and token are read from the config singleton each time a request is built, so every
        // file in the batch uses the current login.
        PostRequest request = OkGo.post(url)
                .client(okHttpClient)
                .isMultipart(true)
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("file", bean.getOriginFile(), fileName);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // After cancel() a late success is dropped and the next file does not start.
                if (mCanceled) {
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    if (json == null || json.getIntValue("ret") != 200) {
                        fail();
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // A missing data object or a non-zero code is a rejection, and the server's
                    // msg is shown as a toast when present.
                    if (data == null || data.getIntValue("code") != 0) {
                        String msg = data != null ? data.getString("msg") : null;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                        fail();
                        return;
                    }
                    // Only the first element of info is used; a missing or empty array throws and
                    // is caught below as a failure.
                    JSONObject info = data.getJSONArray("info").getJSONObject(0);
                    String fileName = info.getString("file_name");
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = info.getString("url");
                    }
                    // 文件访问地址
                    String accessUrl = info.getString("url_full");
                    // For example, if url_full is empty and file_name is "a.jpg", the bean's
                    // remote address becomes "a.jpg".
                    if (TextUtils.isEmpty(accessUrl)) {
                        accessUrl = fileName;
                    }
                    bean.setRemoteAccessUrl(accessUrl);
                    bean.setSuccess(true);
                    // The index must advance before recursing, or the same file would be uploaded
                    // again.
                    mIndex++;
                    uploadNext();
                } catch (Throwable e) {
                    L.e(TAG, "parse failed: " + e.getMessage());
                    fail();
                }
            }

            @Override
            public void onError(Response<String> response) {
                L.e(TAG, "upload error: " + (response != null ? response.getException() : null));
                fail();
            }

            private void fail() {
                // Failures that arrive after cancel() are not reported.
                if (mFileUploadCallback != null && !mCanceled) {
                    mFileUploadCallback.onFailure();
                }
            }
        });
    }
}
