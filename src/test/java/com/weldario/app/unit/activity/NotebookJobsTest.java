/*
 * Checks that tapping a notebook on the default-notebook screen makes it the default. Work is
 * added and set as default, then Travel is added a few milliseconds later. The screen is polled
 * until both rows appear, Travel is tapped, and the ticks and NotebookManager's default are
 * checked. row finds a list row by the text it shows.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotebookJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Default notebook: tap another notebook in the list; it becomes the default and is ticked. */
    @Test
    public void chooseDefaultNotebook() throws Exception {
        signIn("books@notes.example");
        NoteBookInfo work = new NoteBookInfo();
        work.bookname = "Work";
        NotebookManager.addNotebook(work);
        // Work starts as the default, so the tap has to move it.
        NotebookManager.setMainNoteBook(work.bookId);
        // Leaves a few milliseconds between creating the two notebooks.
        Thread.sleep(5);
        NoteBookInfo travel = new NoteBookInfo();
        travel.bookname = "Travel";
        NotebookManager.addNotebook(travel);

        SetDefaultNotebookActivity screen = Robolectric.buildActivity(SetDefaultNotebookActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_container);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both notebooks to be listed before tapping.
                return list.getChildCount() == 2;
            }
        });
        tap(screen, "Travel");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "Travel").findViewById(R.id.iv_select_state).getVisibility() == View.VISIBLE;
            }
        });
        // The former default's tick is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, "Work").findViewById(R.id.iv_select_state).getVisibility());
        assertEquals(travel.bookId, NotebookManager.getMainNoteBook().bookId);
    }

    /**
     * Returns the first list child containing a view that shows name; if none does, it throws
     * AssertionError naming it, so the test fails there.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
