/*
 * Carries one file through an upload. The file is fixed at construction, while the remote URL and
 * the success flag start as null and false until an uploader sets them, one bean per file in a
 * batch.
 */
package com.jalnotro.video.upload;

import java.io.File;

public class FileUploadBean {

    private final File mOriginFile;
    private String mRemoteAccessUrl;
    private boolean mSuccess;

    public FileUploadBean(File originFile) {
        mOriginFile = originFile;
    }

    public File getOriginFile() {
        return mOriginFile;
    }

    public String getRemoteAccessUrl() {
        return mRemoteAccessUrl;
    }

    public void setRemoteAccessUrl(String remoteAccessUrl) {
        mRemoteAccessUrl = remoteAccessUrl;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
