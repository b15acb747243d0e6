/*
 * Drives FileUploadLocalImpl and VideoUploadLocalImpl under Robolectric against one MockWebServer.
 * Each test queues JSON replies, starts an upload, then runs the main looper through idle until
 * the Result callback is filled in, and reads back the recorded multipart requests. The server's
 * address is written to jalnotro.host before CommonAppConfig first loads, and the user is signed
 * in as uid 7 with token tok. Queued replies are served one per request in queue order, so the
 * order of reply calls must match the order in which files are sent.
 */
package com.jalnotro.video.upload;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.jalnotro.common.CommonAppConfig;
import com.jalnotro.common.upload.UploadSizeHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Shared by all tests, so replies and recorded requests can outlive the test that made them.
     */
    private static final MockWebServer SERVER = new MockWebServer();

    /** CommonAppConfig.HOST is read once, so one server serves every test. */
    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
        // Must come before the next line, whose first use of CommonAppConfig fixes HOST.
        System.setProperty("jalnotro.host", "http://" + SERVER.getHostName() + ":" + SERVER.getPort());
        CommonAppConfig.getInstance().setLoginInfo("7", "tok");
    }

    @Before
    public void dropUnreadRequests() throws Exception {
        // takeRequest with a zero timeout gives null once nothing is recorded, so this empties the
        // queue and keeps assertSent matched to this test's own requests.
        while (SERVER.takeRequest(0, TimeUnit.SECONDS) != null) {
            // An earlier test left it.
        }
    }

    @Test
    public void uploadsFilesInOrder() throws Exception {
        // Consumed in request order: A gets a1, B gets b1.
        reply(200, ok("a1"), ok("b1"));
        List<FileUploadBean> beans = beans(file("A"), file("B"));
        // assertSame requires the callback to hand back the caller's own list.
        assertSame(beans, upload(beans).value);
        assertSent("A");
        assertSent("B");
        // ok() sets url_full to a slash plus the name, so the beans hold /a1 and /b1.
        assertEquals("/a1 /b1", beans.get(0).getRemoteAccessUrl() + " " + beans.get(1).getRemoteAccessUrl());
        assertTrue(beans.get(0).isSuccess() && beans.get(1).isSuccess());
    }

    @Test
    public void uploadsVideoThenScreenshot() throws Exception {
        reply(200, ok("v1"), ok("c1"));
        VideoUploadBean bean = new VideoUploadBean(file("V"), file("C"));
        assertSame(bean, upload(bean).value);
        assertSent("V");
        assertSent("C");
        // Unlike the file batch, the video results match file_name, v1, rather than url_full, /v1.
        assertEquals("v1 c1", bean.getResultVideoUrl() + " " + bean.getResultImageUrl());
    }

    @Test
    public void cancelStopsBothBeforeTheirNextFile() throws Exception {
        Result result = new Result();
        FileUploadLocalImpl files = new FileUploadLocalImpl();
        VideoUploadLocalImpl video = new VideoUploadLocalImpl();
        // A late answer, good or failed, reaches neither callback.
        for (int code : new int[] {200, 500}) {
            reply(code, ok("a1"), ok("v1"));
            // Each upload sends only its first file before cancel, A and V, so the count rises by
            // exactly 2; B and C never go out.
            int before = SERVER.getRequestCount();
            files.upload(beans(file("A"), file("B")), result);
            files.cancel();
            video.upload(new VideoUploadBean(file("V"), file("C")), result);
            video.cancel();
            // idle spends its whole 5 s here, because no callback ever sets value or failed.
            assertFalse(idle(result).done());
            assertEquals(before + 2, SERVER.getRequestCount());
        }
        // The same instance uploads again after cancel().
        reply(200, ok("b1"));
        // result is reused: value and failed are still unset from the cancelled rounds, so a
        // non-null value can only come from this upload.
        files.upload(beans(file("B")), result);
        assertNotNull(idle(result).value);
    }

    @Test
    public void uploadsFail() throws Exception {
        // setLength makes the file one byte over MAX_SIZE without writing any content.
        File big = new File("target/big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(UploadSizeHelper.MAX_SIZE + 1);
        }
        // No reply is queued for these, so they must fail without an answer from the server.
        assertTrue(upload(beans()).failed && upload(beans(new File("none"))).failed);
        assertTrue(upload(new VideoUploadBean(file("V"), new File("none"))).failed);
        assertTrue(upload(beans(big)).failed);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("too large"));

        // A batch stops at its first bad reply; the file before it keeps its result.
        reply(200, ok("a1"), "{\"ret\":200,\"data\":{\"code\":0}}", "{\"ret\":500}");
        List<FileUploadBean> beans = beans(file("A"), file("B"));
        // A keeps its success after B fails, so each file's result is set as its own reply
        // arrives.
        assertTrue(upload(beans).failed && beans.get(0).isSuccess() && !beans.get(1).isSuccess());
        assertTrue(upload(beans(file("A"))).failed);
        // A 500 status goes to the request's error path even with an empty body.
        reply(500, "");
        assertTrue(upload(beans(file("A"))).failed);
        // An info entry without file_name or url_full fails the video upload.
        reply(200, "{\"ret\":200,\"data\":{\"code\":0,\"info\":[{}]}}");
        assertTrue(upload(new VideoUploadBean(file("V"), file("C"))).failed);
        // Only the too-large toast has shown; none of the failures since then showed one.
        assertEquals(1, ShadowToast.shownToastCount());

        // Code 700 fails the upload and shows the server's msg as the toast text.
        reply(200, "{\"ret\":200,\"data\":{\"code\":700,\"msg\":\"please sign in\"}}");
        assertTrue(upload(beans(file("A"))).failed);
        assertEquals("please sign in", ShadowToast.getTextOfLatestToast());
    }

    /** A file in target/, named after its content. */
    private static File file(String content) throws Exception {
        // target/ must already exist, as Files.write creates no folders; the same content rewrites
        // the same file.
        File file = new File("target", content + ".txt");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private static List<FileUploadBean> beans(File... files) {
        List<FileUploadBean> beans = new ArrayList<>();
        for (File file : files) {
            beans.add(new FileUploadBean(file));
        }
        return beans;
    }

    /**
     * For example ok("a1") answers code 0 with file_name a1 and url_full /a1.
     */
    private static String ok(String fileName) {
        return "{\"ret\":200,\"data\":{\"code\":0,\"info\":[{\"file_name\":\"" + fileName + "\",\"url_full\":\"/"
                + fileName + "\"}]}}";
    }

    /**
     * Every body gets the same status code, one queued reply per expected request.
     */
    private static void reply(int code, String... bodies) {
        for (String body : bodies) {
            SERVER.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        }
    }

    /** The next request carries the signed-in user and the file named after its content. */
    private static void assertSent(String content) throws Exception {
        // takeRequest blocks until a request arrives, so a request that is never sent hangs the
        // test instead of failing it.
        RecordedRequest request = SERVER.takeRequest();
        assertEquals("/appapi/?service=Upload.upload", request.getPath());
        // (?s) lets .* cross line breaks; the body must hold uid, then token, then a part named
        // file with filename A.txt for content A, each value alone between CRLFs.
        assertTrue(request.getBody().readUtf8().matches("(?s).*\"uid\".*\r\n7\r\n.*\"token\".*\r\ntok\r\n"
                + ".*\"file\"; filename=\"" + content + ".txt\".*\r\n" + content + "\r\n.*"));
    }

    /**
     * A fresh uploader and Result per call, so no state carries between calls.
     */
    private static Result upload(List<FileUploadBean> beans) throws Exception {
        Result result = new Result();
        new FileUploadLocalImpl().upload(beans, result);
        return idle(result);
    }

    private static Result upload(VideoUploadBean bean) throws Exception {
        Result result = new Result();
        new VideoUploadLocalImpl().upload(bean, result);
        return idle(result);
    }

    /** Runs the main looper, where answers arrive, until the upload answers or 5 s pass. */
    static Result idle(Result result) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit; the sleep lets OkHttp's threads post their
        // answer before the looper runs it.
        for (int i = 0; i < 100 && !result.done(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Returned even on timeout, so callers check done() or failed themselves.
        return result;
    }

    /**
     * One class answers both callback types: value holds the list or bean, failed records
     * onFailure, and nothing resets them, so once done a Result stays done.
     */
    static class Result implements FileUploadCallback, VideoUploadCallback {
        Object value;
        boolean failed;

        @Override
        public void onSuccess(List<FileUploadBean> list) {
            value = list;
        }

        @Override
        public void onSuccess(VideoUploadBean bean) {
            value = bean;
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        boolean done() {
            // A success delivered with a null list or bean would not count as done.
            return value != null || failed;
        }
    }
}
