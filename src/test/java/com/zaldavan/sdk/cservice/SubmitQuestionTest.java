/*
 * Checks submitCustomQuestion's own limits on content and pictures, how it uploads pictures and
 * how it passes service errors on. Every question is type 103 from account acc-7. The submit
 * helper returns its reference at once, and onFail turns a failure into "message|code" so that one
 * string is compared. Pictures are random 3000-byte files whose names and extensions the test
 * chooses.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

public class SubmitQuestionTest extends SdkTestBase {

    /** Submits a question and returns what the callback got: the result or "message|code". */
    private AtomicReference<String> submit(String content, List<String> pictures) {
        final AtomicReference<String> result = new AtomicReference<>();
        CServiceSdk.submitCustomQuestion(app, "103", content, "acc-7", null, pictures, null,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String value) {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        result.set(value);
                    }

                    @Override
                    public void onFail(String msg, int code) {
                        result.set(msg + "|" + code);
                    }
                });
        return result;
    }

    private static File picture(String name) throws Exception {
        // A fresh temporary folder keeps the file name exactly as given, extension included, and
        // the format check depends on that extension.
        File file = new File(Files.createTempDirectory("pics").toFile(), name);
        byte[] bytes = new byte[3000];
        new Random().nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void picturesAreUploadedAndSentByName() throws Exception {
        initDemo();
        File a = picture("a.jpg");
        File b = picture("b.png");
        AtomicReference<String> result = submit("Screens attached", Arrays.asList(a.getPath(), b.getPath()));
        await(() -> result.get() != null);
        assertEquals("success", result.get());
        // picState is 0 when pictures are sent, against -1 in ScreensTest when none are.
        assertEquals("0", server.questions().get(0).get("picState"));
        // pics holds the uploaded names joined by commas, so two paths give two names.
        String[] names = server.questions().get(0).get("pics").split(",");
        assertEquals(2, names.length);
        for (int i = 0; i < 2; i++) {
            // Each name is fetched back from the server and must match the file at the same
            // position, so upload order is kept.
            try (InputStream stored = new URL(api + "/system/file/" + names[i]).openStream()) {
                assertArrayEquals(Files.readAllBytes((i == 0 ? a : b).toPath()), stored.readAllBytes());
            }
        }
    }

    @Test
    public void checksAndServiceErrors() throws Exception {
        initDemo();
        String jpg = picture("c.jpg").getPath();
        // These results are read with no await, so each check is expected to fail before submit
        // returns, with code 0. Four paths exceed the limit of 3 even though they are the same
        // file.
        assertEquals("pic max length is 3|0", submit("text", Arrays.asList(jpg, jpg, jpg, jpg)).get());
        // 501 characters is one over the 500 limit.
        assertEquals("content max length is 500|0", submit("x".repeat(501), null).get());
        // A .gif is refused, while the .jpg and .png used above are accepted.
        assertEquals("Image format is not correct|0",
                submit("text", Collections.singletonList(picture("d.gif").getPath())).get());
        assertEquals("pis is not exist : /no/such.jpg|0",
                submit("text", Collections.singletonList("/no/such.jpg")).get());

        // With this product id the server rejects the submission with 20110, which reaches onFail
        // as the code, and nothing is stored.
        GlobalData.setProductId("no-such-product");
        AtomicReference<String> rejected = submit("text", null);
        await(() -> rejected.get() != null);
        assertEquals("product not found: no-such-product|20110", rejected.get());
        assertTrue(server.questions().isEmpty());
    }
}
