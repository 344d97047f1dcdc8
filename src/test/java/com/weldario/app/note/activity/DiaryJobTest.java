package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiaryJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Write a diary in a notebook and save: the diary is shown, and listed in its notebook. */
    @Test
    public void writeAndSave() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats in the harbour at dawn</p>");
        assertEquals(NoteViewFragmentActivity.class.getName(), shown.getComponent().getClassName());

        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats in the harbour at dawn"));
    }
}
