package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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
public class TagJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Tag a diary from its page, then find it under the tag in the tag list. */
    @Test
    public void tagAndFindUnderTag() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        NoteViewFragmentActivity view = Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get();
        NoteJobs.idle();
        view.findViewById(R.id.iv_note_view_add_tag).performClick();
        InfoAddTagActivity addTag = Robolectric.buildActivity(InfoAddTagActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        NoteJobs.idle();
        ((TextView) addTag.findViewById(R.id.tagsEditText)).setText("seaside");
        addTag.findViewById(R.id.tv_tag_save).performClick();
        NoteJobs.idle();
        assertTrue(addTag.isFinishing());

        InfoTagActivity tags = Robolectric.buildActivity(InfoTagActivity.class, new Intent()
                .putExtra("data_category", "1001")
                .putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST")).setup().get();
        NoteJobs.idle();
        TextView seaside = NoteJobs.find(NoteJobs.content(tags), "seaside");
        assertNotNull(seaside);
        seaside.performClick();
        Intent open = shadowOf(tags).getNextStartedActivity();
        assertEquals("seaside", open.getStringExtra("tag"));
        assertEquals(NoteListActivity.class.getName(),
                tags.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, open).setup().get();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats at dawn"));
    }
}
