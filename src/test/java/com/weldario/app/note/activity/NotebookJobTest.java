package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotebookJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Create a notebook from the notebook list: an empty name is refused, a named one is saved and listed. */
    @Test
    public void createNotebook() {
        ActivityController<InfoAddNoteBookActivity> list = Robolectric.buildActivity(InfoAddNoteBookActivity.class,
                new Intent().putExtra("isEdit", true).putExtra("bookId", "")).setup();
        NoteJobs.idle();
        list.get().findViewById(R.id.rl_add_new_notebook).performClick();
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, add).setup().get();

        book.findViewById(R.id.tv_diary_book_save).performClick();
        assertEquals(book.getString(R.string.check_notebook_style), ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());

        ((TextView) book.findViewById(R.id.et_notebook_name)).setText("Travels");
        book.findViewById(R.id.tv_diary_book_save).performClick();
        NoteJobs.idle();
        assertTrue(book.isFinishing());

        list.pause().resume();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(list.get().findViewById(R.id.lv_notebook_name), "Travels"));
    }
}
