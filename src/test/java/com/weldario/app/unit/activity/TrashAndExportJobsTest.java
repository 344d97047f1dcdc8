/*
 * Covers the recycle bin and batch export for a signed-in account. Notes are added straight
 * through NoteManager, then driven through the screens: one note is moved to the trash and
 * restored from RecycleBinActivity, and another is exported from the account menu. Export runs in
 * ExportDataService, which runService starts by hand. Results are checked in the database through
 * DataManager and in the exported files on disk.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.ExportDataService;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.TrashManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrashAndExportJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Recycle bin: a deleted note is listed there, and "restore" brings it back. */
    @Test
    public void deleteNoteAndRestoreIt() throws Exception {
        signIn("trash@notes.example");
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Picnic";
        note.dataDescribe = "Sandwiches by the lake";
        note.dataContent = "<p>Sandwiches by the lake</p>";
        // addNoteData returns the new note's id, which the later database lookups use.
        final String id = NoteManager.addNoteData(note);
        final boolean[] deleted = new boolean[1];
        // The callback may run on another thread. It sets a flag in a one-element array, because
        // the anonymous class cannot assign a local variable, and until polls that flag.
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Collections.singletonList(id)), new ICallBack() {
            public void onSuccess(Object... msg) {
                deleted[0] = true;
            }

            public void onFailed(Object... msg) {
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return deleted[0];
            }
        });
        // isDeleted is 1 for a note in the trash and 0 after it has been restored.
        assertEquals(1, DataManager.getDbDataInfoById(id).isDeleted);

        final RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The note's row is taken at position 1, so the test waits until the list has at
                // least two children.
                return bin.mLvContainer.getChildCount() > 1;
            }
        });
        View row = bin.mLvContainer.getChildAt(1);
        assertEquals("Picnic", ((TextView) row.findViewById(R.id.tv_note_title)).getText().toString());
        // Clicking the row selects it, so the recover button acts on this note.
        bin.mLvContainer.performItemClick(row, 1, bin.mLvContainer.getItemIdAtPosition(1));
        bin.tv_data_recover.performClick();
        confirm();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The empty-page view shows once the only trashed note has been restored.
                return bin.rl_no_content_page.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, DataManager.getDbDataInfoById(id).isDeleted);
    }

    /** Batch export: from the account menu, export the notes and open the exported index page. */
    @Test
    public void exportNotesAndLookAtThem() throws Exception {
        UserInfo user = signIn("export@notes.example");
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Harvest";
        note.dataDescribe = "Apples all day";
        note.dataContent = "<p>Apples all day</p>";
        String id = NoteManager.addNoteData(note);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(account, R.string.batches_export);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With exactly one note, the dialog's tip is the export text formatted with the count 1.
        assertEquals(account.getString(R.string.export_data_content, 1), ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        runService(ExportDataService.class, "com.weldario.mark.service.data.export");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The export runs in the service, and its end is marked by a new dialog that has a
                // look button.
                return ShadowDialog.getLatestDialog().findViewById(R.id.look) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.look).performClick();
        Intent look = shadowOf(account).getNextStartedActivity();
        LookExportActivity pages = Robolectric.buildActivity(LookExportActivity.class, look).setup().get();
        assertEquals(account.getString(R.string.account_dialog_export_path, user.userid),
                ((TextView) pages.findViewById(R.id.export_path)).getText().toString());
        File index = new File(shadowOf((WebView) pages.findViewById(R.id.diary_export_container)).getLastLoadedUrl().substring("file://".length()));
        assertTrue(index.isAbsolute() && index.exists());
        // Each note is exported to noteExportPath/<id>/<id>.html. That page must pass the note's
        // HTML to zss_editor.setHTML, and the page text is the assertion message, so a failure
        // shows what was written.
        String page = FileUtils.getJsonFromSD(new File(FileAccessor.getInstance(user.userid).noteExportPath,
                id + File.separator + id + ".html"));
        assertTrue(page, page.contains("zss_editor.setHTML('<p>Apples all day</p>')"));
    }
}
