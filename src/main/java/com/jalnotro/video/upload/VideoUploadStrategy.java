/*
 * Starts uploading one video and image pair through a callback; cancel stops it.
 */
package com.jalnotro.video.upload;

public interface VideoUploadStrategy {

    void upload(VideoUploadBean bean, VideoUploadCallback callback);

    void cancel();
}
