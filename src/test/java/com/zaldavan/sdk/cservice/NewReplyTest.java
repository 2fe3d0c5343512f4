/*
 * Checks that the new-reply flag turns true once an agent answers a question the player sent.
 * Registering CSSExistNewReplyCallback is followed by waiting on the main looper for its answer,
 * so each askNewReply call gives a fresh reading.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class NewReplyTest extends SdkTestBase {

    private Boolean askNewReply() throws InterruptedException {
        final AtomicReference<Boolean> exist = new AtomicReference<>();
        CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback() {
            @Override
            public void onExistNewReply(boolean value) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                exist.set(value);
            }
        });
        await(() -> exist.get() != null);
        return exist.get();
    }

    @Test
    public void newReplyAfterAgentAnswers() throws Exception {
        initDemo();
        CServiceSdk.submitCustomQuestion(app, "101", "Where is my reward?", null, null, null, null, null);
        // The question is sent without a callback, so the test waits until the server holds it
        // before asking.
        await(() -> !server.questions().isEmpty());
        assertEquals(false, askNewReply());

        String questionId = server.questions().get(0).get("questionId");
        // Posting to /question/reply marks the question as replied on the server. The server then
        // answers newReply with true for that question's userId.
        HttpClientHelper.httpPost(api + "/question/reply", Collections.singletonMap("questionId", questionId), null);
        assertEquals(true, askNewReply());
    }
}
