/*
 * Rejects files over 100 MiB, 104,857,600 bytes, with a toast; exactly that size passes, and a
 * missing file has length 0.
 */
package com.jalnotro.common.upload;

import com.jalnotro.common.utils.ToastUtil;

import java.io.File;

public class UploadSizeHelper {

    public static final long MAX_SIZE = 100 * 1024 * 1024;

    public static boolean checkOrToast(File file) {
        if (file.length() > MAX_SIZE) {
            ToastUtil.show("File too large, at most 100 MB");
            return false;
        }
        return true;
    }
}
