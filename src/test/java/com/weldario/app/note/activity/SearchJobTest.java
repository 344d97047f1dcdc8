package com.weldario.app.note.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class SearchJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Search for a word of a diary: the diary is found, the other one is not. */
    @Test
    public void searchForWord() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats and gulls at dawn</p>");
        NoteJobs.writeDiary(travels, "Hill climb", "<p>Fog on the ridge</p>");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NoteJobs.idle();
        ((TextView) search.findViewById(R.id.et_search)).setText("gulls");
        search.findViewById(R.id.tv_search).performClick();
        NoteJobs.idle();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(search), "Harbour walk"));
        assertFalse(NoteJobs.shows(NoteJobs.content(search), "Hill climb"));
    }
}
