/*
 * Uploads real files named by system properties to whatever server HOST names: first the
 * comma-separated files list, then the video and image pair. report waits for each job's answer
 * before the next starts, then prints the remote URLs or the failure with its toast.
 */
package com.jalnotro.video.upload;

import com.jalnotro.common.CommonAppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The module's start (see README), under Robolectric so that the app's Application starts. */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

    @Test
    public void run() throws InterruptedException {
        // Without -Duid or -Dtoken these values stay null.
        CommonAppConfig.getInstance().setLoginInfo(System.getProperty("uid"), System.getProperty("token"));
        List<FileUploadBean> beans = new ArrayList<>();
        // An unset files property splits to one empty path, giving one bean for a file that does
        // not exist.
        for (String path : System.getProperty("files", "").split(",")) {
            beans.add(new FileUploadBean(new File(path)));
        }
        UploadTest.Result result = new UploadTest.Result();
        new FileUploadLocalImpl().upload(beans, result);
        if (report("file upload", result)) {
            for (FileUploadBean bean : beans) {
                System.out.println(bean.getOriginFile() + " -> " + bean.getRemoteAccessUrl());
            }
        }
        VideoUploadBean bean = new VideoUploadBean(new File(System.getProperty("video", "")),
                new File(System.getProperty("image", "")));
        // A fresh Result is needed: the old one is already done, so report would return at once.
        new VideoUploadLocalImpl().upload(bean, result = new UploadTest.Result());
        if (report("video upload", result)) {
            System.out.println("video -> " + bean.getResultVideoUrl() + ", screenshot -> " + bean.getResultImageUrl());
        }
    }

    /** Waits for the answer; a failure is printed with the toast it showed. */
    private static boolean report(String job, UploadTest.Result result) throws InterruptedException {
        // Each idle call gives up after 5 s; this loop calls it again with no overall limit, so a
        // job that never answers keeps it waiting.
        while (!UploadTest.idle(result).done()) {
            // An upload may take longer than one idle round.
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (result.failed) {
            System.out.println(job + " failed" + (toast == null ? "" : ": " + toast));
        }
        // Cleared so the next job's report does not print this toast.
        ShadowToast.reset();
        return !result.failed;
    }
}
