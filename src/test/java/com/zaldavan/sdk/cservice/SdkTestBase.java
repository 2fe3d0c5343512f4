/*
 * Gives every test a fresh CServiceStubServer on a free port and an SDK reset to uninitialised.
 * Subclasses read server, app and api. await runs the main looper until a condition holds.
 * initDemo initialises the SDK with the demo product and waits for success. stopService shuts the
 * server down after each test.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aly.sdk.ALYAnalysis;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.CServiceStubServer;

/**
 * Starts the stand-in service for each test, points the SDK at it and starts from an SDK that
 * was never initialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected CServiceStubServer server;
    protected Application app;
    protected String api;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port, so api is built from the port actually bound.
        server = CServiceStubServer.start(0);
        api = "http://127.0.0.1:" + server.getPort() + "/api/v1";
        // Setting the property in every @Before also undoes tests that point it elsewhere, such as
        // the unreachable address in InitSdkTest.
        System.setProperty("cservice.api", api);
        app = RuntimeEnvironment.getApplication();
        // initSuccessed is a static field of CServiceSdk, so it is cleared here by reflection.
        // Renaming that field would make getDeclaredField throw and fail every test.
        Field initSuccessed = CServiceSdk.class.getDeclaredField("initSuccessed");
        initSuccessed.setAccessible(true);
        initSuccessed.setBoolean(null, false);
        // cpInfo is cleared the same way, so extra info set in one test is not sent in the next.
        GlobalData.setCpInfo(null);
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked on each round, so a condition that never holds fails with
            // "timed out" after about ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Callbacks posted to the main looper run only here; the sleep gives background
            // requests time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Initialises the analytics stand-in and the SDK with the demo product. */
    protected void initDemo() throws InterruptedException {
        ALYAnalysis.init(app, "demo-key");
        // A one-element array gives the anonymous callback a flag it can write.
        final boolean[] done = new boolean[1];
        CServiceSdk.initSdk(app, "demo", new InitCallback() {
            @Override
            public void onInitSuccess() {
                done[0] = true;
            }

            @Override
            public void onInitFailed(String msg) {
                // Thrown on the main looper, the error comes out of await's idle and fails the
                // test at once, rather than after the timeout.
                throw new AssertionError(msg);
            }
        });
        await(() -> done[0]);
    }
}
