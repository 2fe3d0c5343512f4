/*
 * Opens the SDK's screens from its public entries under Robolectric and drives them as a user
 * would. It checks the help center's type list and its delayed submit entry, and the question
 * screen, whose submission is judged by what the local server stored. openedActivity takes the
 * next started intent and builds that activity. submit fills in and sends the question screen,
 * then waits for it to finish.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.activity.LoadingActivity;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

public class ScreensTest extends SdkTestBase {

    /** Builds the activity that the SDK started last, checking its class. */
    private <T extends Activity> T openedActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views can be found
        // and clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text on the question screen, submits it and waits until the screen closes. */
    private void submit(LoadingActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.cs_question_content)).setText(text);
        activity.findViewById(R.id.cs_question_submit).performClick();
        // The screen finishing is the only sign of a sent question that the test waits for; the
        // server's stored questions are read afterwards.
        await(activity::isFinishing);
    }

    @Test
    public void feedbackOpensHelpCenter() throws Exception {
        initDemo();
        CServiceSdk.feedback(app);
        FaqActivity faq = openedActivity(FaqActivity.class);
        ListView types = faq.findViewById(R.id.cs_faq_types);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Payment", types.getAdapter().getItem(1));
        View entry = faq.findViewById(R.id.cs_faq_submit);
        // Three seconds is the demo product's showDelayTime, after which the submit entry can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        entry.performClick();
        openedActivity(LoadingActivity.class);
    }

    @Test
    public void submitEntryFollowsModel() throws Exception {
        initDemo();
        View weak = Robolectric.setupActivity(FaqActivity.class).findViewById(R.id.cs_faq_submit);
        // Under WEAK the entry stays hidden for showDelayTime, 3 s. At 2900 ms it is still GONE;
        // 100 ms more reaches 3000 ms and shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, weak.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, weak.getVisibility());

        // NORMAL shows the entry at once, with no looper time passed.
        GlobalData.setSubmitModel(SubmitEntryModelEnum.NORMAL);
        View normal = Robolectric.setupActivity(FaqActivity.class).findViewById(R.id.cs_faq_submit);
        assertEquals(View.VISIBLE, normal.getVisibility());
    }

    @Test
    public void showQuestionWithParameterSendsHostValues() throws Exception {
        initDemo();
        CServiceSdk.addExtraMsg(Collections.singletonMap("server", "s1"));
        CServiceSdk.showQuestionWithParameter(app, "acc-42", "shop", "{\"vip\":1}");
        LoadingActivity question = openedActivity(LoadingActivity.class);

        question.findViewById(R.id.cs_question_submit).performClick();
        // Empty content is refused on the screen with a toast, and nothing reaches the server; the
        // single stored question checked below comes from the later submit.
        assertEquals("content is empty", ShadowToast.getTextOfLatestToast());

        ((Spinner) question.findViewById(R.id.cs_question_type)).setSelection(1);
        // Spinner position 1 is the second type, so the stored type is expected to be 102.
        submit(question, "My order 1001 is missing");
        assertEquals(1, server.questions().size());
        Map<String, String> stored = server.questions().get(0);
        assertEquals("102", stored.get("type"));
        assertEquals("My order 1001 is missing", stored.get("content"));
        assertEquals("acc-42", stored.get("playerId"));
        assertEquals("shop", stored.get("scene"));
        assertEquals("{\"vip\":1}", stored.get("customParams"));
        // The map given to addExtraMsg arrives as cpInfo in JSON form.
        assertEquals("{\"server\":\"s1\"}", stored.get("cpInfo"));
    }

    @Test
    public void showQuestionSendsWithoutAccountValues() throws Exception {
        initDemo();
        CServiceSdk.showQuestion(app);
        submit(openedActivity(LoadingActivity.class), "The game crashes at start");
        Map<String, String> stored = server.questions().get(0);
        // These are the defaults: with no selection the first type, 101, is sent. picState is -1
        // here, against 0 in SubmitQuestionTest when pictures are sent.
        assertEquals("101", stored.get("type"));
        assertEquals("-1", stored.get("picState"));
        assertNull(stored.get("playerId"));
        assertNull(stored.get("pics"));
    }

    @Test
    public void entriesNeedInitAndAccountId() throws Exception {
        CServiceSdk.feedback(app);
        CServiceSdk.showQuestion(app);
        initDemo();
        CServiceSdk.showQuestionWithParameter(app, "", "shop", null);
        // getNextStartedActivity removes one intent per call, so a single null shows that none of
        // the three entries started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.questions().isEmpty());
    }
}
