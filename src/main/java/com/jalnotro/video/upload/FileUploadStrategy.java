/*
 * Starts uploading a list of files, answering through a callback; cancel stops it.
 */
package com.jalnotro.video.upload;

import java.util.List;

public interface FileUploadStrategy {

    void upload(List<FileUploadBean> upLoadList, FileUploadCallback callback);

    void cancel();
}
