/*
 * Exercises the two locks. The gesture test sets a gesture through the manage and edit screens,
 * then fails once and succeeds once on the verify screen, checking the stored gesture, the error
 * tip and the reset error count. The notebook test adds a notebook, sets a six-digit lock
 * password, locks the notebook from the list, then opens a check screen built by hand and enters a
 * wrong then the right password. Gestures are given as digit strings to draw, and passwords go
 * through typePassword, which idles the main looper after typing so delayed checks run before
 * asserting.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Gesture lock: switch it on, draw a gesture twice, then unlock with it after a wrong try fails. */
    @Test
    public void setGestureAndUnlock() throws Exception {
        signIn("gesture@notes.example");
        GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        // Switching the lock on opens the gesture editor.
        manage.findViewById(R.id.cb_gesture).performClick();
        Intent edit = shadowOf(manage).getNextStartedActivity();
        GestureEditActivity editor = Robolectric.buildActivity(GestureEditActivity.class, edit).setup().get();
        // The same gesture is drawn twice, the second time to confirm the first.
        draw(editor.mGestureContainer, "12369");
        draw(editor.mGestureContainer, "12369");
        assertTrue(editor.isFinishing());
        // The gesture is stored as the same digit string that was drawn.
        assertEquals("12369", UserManager.getGesture());

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify.mGestureContainer, "14789");
        // One wrong gesture keeps the verify screen open and shows an error count of 1.
        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.gesture_error_times, 1), verify.mTextTip.getText().toString());
        // Lets delayed main-looper work from the failed try run before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        draw(verify.mGestureContainer, "12369");
        assertTrue(verify.isFinishing());
        // A correct gesture resets the error count to 0.
        assertEquals(0, UserManager.getGestureError());
    }

    /** Notebook lock: set the password twice, lock a notebook, then open it with the password after a wrong one. */
    @Test
    public void lockNotebookAndOpenIt() throws Exception {
        signIn("locks@notes.example");
        NoteBookInfo book = new NoteBookInfo();
        book.bookname = "Secrets";
        // Later steps read bookId from this same object after adding it.
        NotebookManager.addNotebook(book);

        ActivityController<NotebookPasswordActivity> list = Robolectric.buildActivity(NotebookPasswordActivity.class).setup();
        // Switching the notebook lock on opens the password setter.
        list.get().findViewById(R.id.cb_toggle).performClick();
        SetNotebookPasswordActivity set = Robolectric.buildActivity(SetNotebookPasswordActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // The same six digits are entered twice, the second time to confirm.
        typePassword(set, "246810");
        typePassword(set, "246810");
        assertTrue(set.isFinishing());

        // Pausing and resuming lets the list show the new notebook.
        list.pause().resume();
        final RecyclerView books = (RecyclerView) list.get().findViewById(R.id.notebook_container);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return books.getChildCount() > 0;
            }
        });
        assertEquals("Secrets", ((TextView) books.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        books.getChildAt(0).findViewById(R.id.cb_toggle).performClick();
        // Toggling the row's switch sets the notebook's lock status to 1.
        assertEquals(1, NotebookManager.getLockStatus(book.bookId));

        // The check screen is built by hand with the check type, the main channel and the notebook
        // as the manager now holds it.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), SetNotebookPasswordActivity.class)
                .putExtra(SetNotebookPasswordActivity.TYPE, SetNotebookPasswordActivity.TYPE_CHECK)
                .putExtra("channel", SetNotebookPasswordActivity.FROM_MAIN)
                .putExtra("dataInfo", NotebookManager.getNoteBookInfo(book.bookId));
        SetNotebookPasswordActivity open = Robolectric.buildActivity(SetNotebookPasswordActivity.class, check).setup().get();
        typePassword(open, "111111");
        // A wrong password shows an attempt count of 1.
        assertEquals(open.getString(R.string.notebook_password_times, 1), open.error_notices.getText().toString());
        typePassword(open, "246810");
        Intent notes = shadowOf(open).getNextStartedActivity();
        assertEquals("com.weldario.app.NOTELIST", notes.getAction());
        // The right password opens the note list by action, with the notebook under DataInfo.
        assertEquals(book.bookId, ((NoteBookInfo) notes.getSerializableExtra("DataInfo")).bookId);
    }

    /**
     * Child 1 of password_view is the text field; the digits are appended one at a time, then the
     * looper idles 300 ms so delayed work from the input runs before the caller asserts.
     */
    private static void typePassword(SetNotebookPasswordActivity a, String digits) {
        EditText field = (EditText) a.password_view.getChildAt(1);
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }
}
