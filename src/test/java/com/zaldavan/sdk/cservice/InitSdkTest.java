/*
 * Drives CServiceSdk.initSdk against the local server and checks what it leaves in GlobalData and
 * which message reaches InitCallback. The init helper returns an empty reference at once, and each
 * test then waits on the main looper, where both callbacks must run. The failure cases cover an
 * unknown product, an unreachable service and two calls with bad arguments that get no answer at
 * all.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InitSdkTest extends SdkTestBase {

    /** Starts initSdk and returns what the callback got: "success" or the failure message. */
    private AtomicReference<String> init(String productId) {
        final AtomicReference<String> result = new AtomicReference<>();
        // A null productId stands for the no-context case. The context becomes null while the id
        // falls back to "demo", so only the missing context is wrong.
        CServiceSdk.initSdk(productId == null ? null : app, productId == null ? "demo" : productId,
                new InitCallback() {
                    @Override
                    public void onInitSuccess() {
                        // An assertion thrown here surfaces from the main looper's idle inside
                        // await and fails the test, so both callbacks must arrive on the main
                        // thread.
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        result.set("success");
                    }

                    @Override
                    public void onInitFailed(String msg) {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        result.set(msg);
                    }
                });
        return result;
    }

    @Test
    public void initLoadsProductConfigAndTypes() throws Exception {
        AtomicReference<String> result = init("demo");
        await(() -> result.get() != null);
        assertEquals("success", result.get());
        assertEquals("#1E6FD9", GlobalData.getUiColor());
        assertEquals(SubmitEntryModelEnum.WEAK, GlobalData.getSubmitModel());
        assertEquals(3, GlobalData.getShowDelayTime());
        List<String> types = new ArrayList<>();
        for (FaqTypeItem item : GlobalData.getTypeItems()) {
            types.add(item.getId() + ":" + item.getName());
        }
        // The order 101, 102, 103 is the order in which the demo product lists its types in the
        // server's properties.
        assertEquals("[101:Account, 102:Payment, 103:Bug report]", types.toString());
    }

    @Test
    public void initFailures() throws Exception {
        AtomicReference<String> unknown = init("no-such-product");
        await(() -> unknown.get() != null);
        // The config endpoint answers an unknown product with null data. Note that the expected
        // message keeps its trailing space.
        assertEquals("can't get online config for your product ", unknown.get());

        // Port 1 on loopback normally has no listener, so this init is expected to fail with
        // Connection refused and code -102. SdkTestBase sets the property again before the next
        // test.
        System.setProperty("cservice.api", "http://127.0.0.1:1/api/v1");
        AtomicReference<String> unreachable = init("demo");
        await(() -> unreachable.get() != null);
        assertEquals("failed to init CServiceSdk error msg: Connection refused code : -102", unreachable.get());

        AtomicReference<String> noContext = init(null);
        AtomicReference<String> noProduct = init("");
        // After the main looper has run all queued work, neither bad call is expected to have
        // answered, so both references stay null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(noContext.get());
        assertNull(noProduct.get());
    }
}
