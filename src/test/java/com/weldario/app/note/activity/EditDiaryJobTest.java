package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.weldario.app.note.R;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditDiaryJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Edit a saved diary from its page: the notebook then holds the changed diary, not a second one. */
    @Test
    public void editDiary() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        NoteViewFragmentActivity view = Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get();
        NoteJobs.idle();
        view.findViewById(R.id.diary_edit).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(WebTemplateEditActivity.class.getName(), edit.getComponent().getClassName());
        WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, edit).setup().get();
        NoteJobs.idle();
        NoteJobs.save(editor, "Harbour walk", "<p>Boats and gulls at dawn</p>");

        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.main_recycler_view)).getChildCount());
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats and gulls at dawn"));
        assertFalse(NoteJobs.shows(NoteJobs.content(list), "Boats at dawn"));
    }
}
