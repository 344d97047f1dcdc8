/*
 * Drives the note, notebook, trash, tag and mark managers the way the screens call them, against
 * an ApiServer stub. Before each test a fresh user signs up by phone; after each test that user is
 * signed out and the server stops. Asynchronous manager calls report through a TestAccounts.Reply:
 * the test blocks on await and reads the first value the callback passed. Small helpers wrap the
 * add, list, trash and tag calls. The tests chain them to check deleting for good, restoring a
 * note whose notebook was deleted, batch tagging with binned notes hidden, and adding, editing and
 * deleting marks.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notebooks, notes, recycle bin, tags and marks kept in SQLite through the managers the screens call. */
@RunWith(RobolectricTestRunner.class)
public class NoteDataTest {

    /**
     * Used only as the contentId the marks point to; no row with this id is added by these tests.
     */
    private static final String FAVORITE = "1006_1490000000000";
    private ApiServer api;

    @Before
    public void signUp() throws Exception {
        // startApi has to run first, because it points NetManager at the stub that the SMS and
        // register calls in signUp go to.
        api = TestAccounts.startApi();
        TestAccounts.signUp(api, "13900000001", "secret123");
    }

    @After
    public void stop() {
        // Returns to the device user and stops the stub, so the next test's signUp starts without
        // an earlier user.
        TestAccounts.signOut(api);
    }

    /**
     * Arrays.asList gives a fixed-size list. Copying it gives the ArrayList the managers take, and
     * list equality compares element by element, so list("a") equals any manager list holding just
     * "a".
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    /** As NotebookAddController.addNotebook. */
    private static NoteBookInfo addNotebook(String name) {
        // Callers read bookId and dataId from the returned object, so NotebookManager.addNotebook
        // is relied on to fill them in place.
        NoteBookInfo book = new NoteBookInfo();
        book.bookname = name;
        book.open = "0";
        NotebookManager.addNotebook(book);
        return book;
    }

    /** As WebEditorBaseController/WebEditorAddController save a new note. */
    private static String addNote(String bookId, String title, long createTime, String... tags) throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = title;
        note.dataContent = "<p>" + title + "</p>";
        note.dataDescribe = title;
        note.notebookId = bookId;
        // Fixed creation times keep the createtime order stable: 1500086400000 minus 1500000000000
        // is 86,400,000 ms, one day apart.
        note.createTime = createTime;
        note.dataTags = list(tags);
        TestAccounts.Reply saved = new TestAccounts.Reply();
        // On success the first callback value is the new note's dataId. On failure ok stays false
        // and the assert stops the test.
        NoteManager.asyncAddNoteData(note, saved);
        assertTrue(saved.await().ok);
        return saved.first();
    }

    /** Ids (or titles) of what a manager's list call answers. */
    private static List<String> ids(TestAccounts.Reply reply, boolean titles) throws Exception {
        List<String> result = new ArrayList<String>();
        // The cast to a list of BaseDataInfo is unchecked, so an answer holding other element
        // types throws ClassCastException inside this loop.
        for (BaseDataInfo info : reply.await().<ArrayList<BaseDataInfo>>first()) {
            result.add(titles ? info.dataTitle : info.dataId);
        }
        return result;
    }

    /** As NoteListController.sortAllNoteList: titles of a notebook's notes. */
    private static List<String> titlesIn(String bookId) throws Exception {
        TestAccounts.Reply listed = new TestAccounts.Reply();
        // Uses the same paging arguments and createtime sort key as the list screen.
        NoteManager.asyncGetDataByNoteBook(listed, bookId, 0, 1140, "createtime");
        return ids(listed, true);
    }

    /** As RecycleBinController.initData. */
    private static List<String> trashIds() throws Exception {
        TestAccounts.Reply listed = new TestAccounts.Reply();
        TrashManager.asyncGetAllTrashDataNew(listed);
        return ids(listed, false);
    }

    /** As NoteListController.loadTagData. */
    private static List<String> idsTagged(String tag) throws Exception {
        TestAccounts.Reply found = new TestAccounts.Reply();
        NoteManager.asyncGetDataByTag(true, tag, 0, 1140, found);
        return ids(found, false);
    }

    /** As CollectMarkListActivity: the marks of a favorite. */
    private static ArrayList<MarkDataInfo> marksOf(String favoriteId) throws Exception {
        TestAccounts.Reply listed = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkDataListByContentId(listed, favoriteId);
        return listed.await().first();
    }

    /** A note deleted for good from the recycle bin (RecycleBinController) is gone from the phone. */
    @Test
    public void deleteForGood() throws Exception {
        NoteBookInfo book = addNotebook("Work");
        // The single new id is wrapped in a list because the trash calls take lists; the equality
        // check below then holds only if the bin holds exactly that id.
        ArrayList<String> note = list(addNote(book.bookId, "Plan", 1500000000000L));
        TestAccounts.Reply moved = new TestAccounts.Reply();
        TrashManager.asyncMoveToTrashBatch(note, moved);
        assertTrue(moved.await().ok);
        assertEquals(note, trashIds());
        // This call takes no callback, and the next lines check its effect at once.
        TrashManager.deleteTrashData(note);
        assertEquals(0, trashIds().size());
        // Null here means the note's row is gone from the database, not just hidden from the bin
        // listing.
        assertNull(DataManager.getDbDataInfoById(note.get(0)));
    }

    /** Deleting a notebook (NotebookBaseController) bins its notes; a restored one goes to the main notebook. */
    @Test
    public void restoredNoteOfDeletedNotebookGoesToMainNotebook() throws Exception {
        NoteBookInfo book = addNotebook("Old");
        ArrayList<String> note = list(addNote(book.bookId, "Kept", 1500000000000L));
        TestAccounts.Reply notes = new TestAccounts.Reply();
        // Integer.MAX_VALUE as the count fetches every note of the notebook.
        NoteManager.asyncGetDataByNoteBook(notes, book.bookId, 0, Integer.MAX_VALUE, "createtime");
        // This call takes no callback, so the loop below polls the bin to know when the move has
        // happened.
        TrashManager.asyncMoveToTrashBatchNew(notes.await().<ArrayList<BaseDataInfo>>first());
        NotebookManager.deleteNotebook(book.dataId);
        // Checks the bin every 50 ms and fails once 10 seconds pass with it still empty.
        for (long end = System.currentTimeMillis() + 10000; trashIds().isEmpty(); Thread.sleep(50)) {
            assertTrue("note not binned", System.currentTimeMillis() < end);
        }
        assertNull(NotebookManager.getNoteBookInfo(book.bookId));

        TestAccounts.Reply restored = new TestAccounts.Reply();
        TrashManager.asyncRecoverTrashData(note, restored);
        assertTrue(restored.await().ok);
        // The main notebook is looked up after the restore, and its notes should be exactly the
        // restored "Kept".
        NoteBookInfo main = NotebookManager.getMainNoteBook();
        assertEquals(list("Kept"), titlesIn(main.bookId));
        assertTrue("main notebook has no cover", main.coverInfo.fileInfo.isExist());
    }

    /** Tagging several notes at once keeps their own tags; a note in the recycle bin is not found by its tags. */
    @Test
    public void batchTagsKeepOwnTagsAndBinnedNotesHide() throws Exception {
        NoteBookInfo book = addNotebook("Mixed");
        // Note A is created with its own tag "own" and B with none, one day later.
        String a = addNote(book.bookId, "A", 1500000000000L, "own");
        String b = addNote(book.bookId, "B", 1500086400000L);
        TestAccounts.Reply tagged = new TestAccounts.Reply();
        TagManager.asyncAddDataTagBatch(list(a, b), list("shared"), tagged);
        assertTrue(tagged.await().ok);
        // "own" coming before "shared" shows the batch call adds the new tag to A's existing tags
        // instead of replacing them.
        assertEquals(list("own", "shared"), DataManager.getDbDataInfoById(a).getTagList());

        // A new Reply is needed because each one's latch counts down only once, so the spent one
        // from tagging cannot signal a second answer.
        TrashManager.asyncMoveToTrashBatch(list(a), tagged = new TestAccounts.Reply());
        tagged.await();
        // Once A is binned, neither of its tags finds it, while B is still found by "shared".
        assertEquals(list(b), idsTagged("shared"));
        assertEquals(0, idsTagged("own").size());
    }

    /** Save a mark on a favorite (WebMarkAddController), read it back by the favorite and by its id in the page. */
    @Test
    public void saveAndReadMark() throws Exception {
        MarkDataInfo mark = new MarkDataInfo();
        mark.dataContent = "{\"yinji_title\":\"Quote\",\"yinji_describe\":\"worth keeping\"}";
        mark.dataTitle = "Quote";
        mark.dataDescribe = "worth keeping";
        mark.createTime = 1500000000000L;
        mark.originalId = "mark-1";
        mark.contentId = FAVORITE;
        mark.templateName = "digest";
        // addMarkData answers the new id directly, with no callback.
        String id = MarkDataManager.addMarkData(mark);

        ArrayList<MarkDataInfo> marks = marksOf(FAVORITE);
        assertEquals(1, marks.size());
        assertEquals(id, marks.get(0).dataId);
        assertEquals("worth keeping", marks.get(0).dataDescribe);
        assertEquals("digest", marks.get(0).templateName);
        TestAccounts.Reply byMarkId = new TestAccounts.Reply();
        // Looks the mark up by the originalId "mark-1" given above, and expects the same row as
        // the favorite lookup.
        MarkDataManager.asyncGetMarkDataInfoByMarkId(byMarkId, "mark-1");
        assertEquals(id, byMarkId.await().<MarkDataInfo>first().dataId);
    }

    /** Editing a mark (WebMarkEditController) keeps one mark; deleting it (MarkViewController) removes it. */
    @Test
    public void editAndDeleteMark() throws Exception {
        MarkDataInfo mark = new MarkDataInfo();
        mark.dataDescribe = "first";
        mark.createTime = 1500000000000L;
        mark.contentId = FAVORITE;
        String id = MarkDataManager.addMarkData(mark);
        mark.dataDescribe = "second";
        // Editing the same object answers the same id and leaves one mark, so the edit replaced
        // the row rather than adding one.
        assertEquals(id, MarkDataManager.editMarkData(mark));
        assertEquals(1, marksOf(FAVORITE).size());
        assertEquals("second", marksOf(FAVORITE).get(0).dataDescribe);

        // A mark is removed for good with the same call as binned notes, without first moving it
        // to the bin.
        TrashManager.deleteTrashData(list(id));
        assertEquals(0, marksOf(FAVORITE).size());
        assertNull(DataManager.getDbDataInfoById(id));
    }
}
