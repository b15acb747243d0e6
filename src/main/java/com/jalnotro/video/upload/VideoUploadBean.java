/*
 * Pairs a video with its image for one upload. Both files are fixed at construction, while the two
 * result URLs start as null and are set by the uploader, so a caller reads them only after the
 * callback reports success on this same bean.
 */
package com.jalnotro.video.upload;

import java.io.File;

public class VideoUploadBean {

    private final File mVideoFile;
    private final File mImageFile;
    private String mResultVideoUrl;
    private String mResultImageUrl;

    public VideoUploadBean(File videoFile, File imageFile) {
        mVideoFile = videoFile;
        mImageFile = imageFile;
    }

    public File getVideoFile() {
        return mVideoFile;
    }

    public File getImageFile() {
        return mImageFile;
    }

    public String getResultVideoUrl() {
        return mResultVideoUrl;
    }

    public void setResultVideoUrl(String resultVideoUrl) {
        mResultVideoUrl = resultVideoUrl;
    }

    public String getResultImageUrl() {
        return mResultImageUrl;
    }

    public void setResultImageUrl(String resultImageUrl) {
        mResultImageUrl = resultImageUrl;
    }
}
