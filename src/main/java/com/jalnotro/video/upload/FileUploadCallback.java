/*
 * Receives a batch's outcome: the uploaded list, or a bare failure.
 */
package com.jalnotro.video.upload;

import java.util.List;

public interface FileUploadCallback {

    void onSuccess(List<FileUploadBean> list);

    void onFailure();
}
