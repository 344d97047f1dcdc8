package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ReadDiaryJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Open a diary from its notebook's list and page to the next one. */
    @Test
    public void openAndPageToNext() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        NoteJobs.writeDiary(travels, "Hill climb", "<p>Fog on the ridge</p>");

        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        ((RecyclerView) list.findViewById(R.id.main_recycler_view)).getChildAt(0).performClick();
        NoteViewFragmentActivity view = Robolectric.buildActivity(NoteViewFragmentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        NoteJobs.idle();
        TextView title = (TextView) view.findViewById(R.id.diary_title);
        String first = title.getText().toString();

        ((ViewPager) view.findViewById(R.id.ll_fragment_note_viewpager)).setCurrentItem(1);
        NoteJobs.idle();
        assertEquals(new HashSet<String>(Arrays.asList("Harbour walk", "Hill climb")),
                new HashSet<String>(Arrays.asList(first, title.getText().toString())));
    }
}
