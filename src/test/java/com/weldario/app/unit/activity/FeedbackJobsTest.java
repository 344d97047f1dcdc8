/*
 * Sends a feedback from the rich-text add screen and finds it in the feedback list. Saving asks
 * the editor page for its HTML through a javascript: URL; because Robolectric runs no JavaScript,
 * the test plays the page's answer by calling the registered bridge itself. The list screen is
 * then paused and resumed and polled until a row appears, whose text and click target are checked.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.fragment.FeedBackAddFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Feedback: write one, send it, and see it in the feedback list. */
    @Test
    public void sendFeedbackAndSeeItListed() throws Exception {
        signIn("feedback@notes.example");
        // The controller is kept so the list can be paused and resumed after the add screen
        // closes.
        ActivityController<FeedBackActivity> listCtl = Robolectric.buildActivity(FeedBackActivity.class).setup();
        final FeedBackActivity list = listCtl.get();
        list.findViewById(R.id.feedback_add).performClick();
        FeedBackAddActivity add = Robolectric.buildActivity(FeedBackAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.tv_save).performClick();
        FeedBackAddFragment editor = (FeedBackAddFragment) add.getSupportFragmentManager().getFragments().get(0);
        WebView page = editor.dwv_diary_view;
        // Save does not read the text directly; it loads a script URL asking the page for its
        // HTML.
        assertEquals("javascript:zss_editor.getHTML()", shadowOf(page).getLastLoadedUrl());
        // the editor page answers with what the user wrote
        Object bridge = shadowOf(page).getJavascriptInterface("getHtml");
        Method showSource = bridge.getClass().getDeclaredMethod("showSource", String.class);
        showSource.setAccessible(true);
        showSource.invoke(bridge, "<p>The calendar skips March</p>");
        confirm();
        // After the answer and confirm, the add screen is finishing.
        assertTrue(add.isFinishing());

        // Pausing and resuming the list gives it its resume pass, as when returning from the add
        // screen.
        listCtl.pause().resume();
        final ListView items = (ListView) list.findViewById(R.id.lv_feed_back_list);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return items.getChildCount() > 0;
            }
        });
        // The row shows the content without the paragraph tags it was sent with.
        assertEquals("The calendar skips March",
                ((TextView) items.getChildAt(0).findViewById(R.id.tv_feedback_content)).getText().toString());
        items.getChildAt(0).performClick();
        // Tapping a row opens the feedback view screen.
        assertEquals(FeedBackViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
