/*
 * Runs the SDK's public calls in the order a host game would and prints each outcome with a [host]
 * prefix. The printed lines are also kept in log, which waitFor searches to learn when an
 * asynchronous callback has answered. It makes no assertions, so it reports what happened rather
 * than failing.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aly.sdk.ALYAnalysis;
import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stub.CServiceStubServer;

/**
 * Example host app: calls the SDK as a game would, against the stand-in service, and prints what
 * each call gave. Run with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final StringBuilder log = new StringBuilder();

    private void print(String line) {
        System.out.println("[host] " + line);
        log.append(line).append('\n');
    }

    private void waitFor(String text) throws InterruptedException {
        // This runs at most 500 rounds of idling plus a 10 ms sleep, about five seconds. Unlike
        // SdkTestBase.await it returns quietly on timeout, and run carries on.
        for (int i = 0; i < 500 && log.indexOf(text) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String opened(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // When no activity was started this gives "nothing"; otherwise the activity's short class
        // name.
        return intent == null ? "nothing" : intent.getComponent().getShortClassName();
    }

    @Test
    public void run() throws Exception {
        // Port 0 picks a free port, and the property then points the SDK at it.
        CServiceStubServer server = CServiceStubServer.start(0);
        System.setProperty("cservice.api", "http://127.0.0.1:" + server.getPort() + "/api/v1");
        final Application app = RuntimeEnvironment.getApplication();
        ALYAnalysis.init(app, "example-app-key");
        CServiceSdk.initSdk(app, "demo", new InitCallback() {
            @Override
            public void onInitSuccess() {
                print("init: success");
            }

            @Override
            public void onInitFailed(String msg) {
                print("init: failed, " + msg);
            }
        });
        // The prefix "init: " matches both the success line and the failure line, so the run goes
        // on either way.
        waitFor("init: ");
        CServiceSdk.addExtraMsg(Collections.singletonMap("server", "s1"));
        // If init failed, these entries are expected to open nothing, and opened then prints
        // "nothing".
        CServiceSdk.feedback(app);
        print("feedback opened: " + opened(app));
        CServiceSdk.showQuestion(app);
        print("showQuestion opened: " + opened(app));
        CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback() {
            @Override
            public void onExistNewReply(boolean exist) {
                print("new reply: " + exist);
            }
        });
        // The callback prints "new reply: " followed by true or false, which ends this wait.
        waitFor("new reply: ");
        server.stop();
    }
}
