/*
 * Receives a video upload's outcome: the filled bean, or a bare failure.
 */
package com.jalnotro.video.upload;

public interface VideoUploadCallback {

    void onSuccess(VideoUploadBean bean);

    void onFailure();
}
