package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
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

    private ApiServer api;

    @Before
    public void signUp() throws Exception {
        api = TestAccounts.startApi();
        TestAccounts.signUp(api, "13900000001", "secret123");
    }

    @After
    public void stop() {
        api.stop();
    }

    /** As NotebookAddController.addNotebook. */
    private static NoteBookInfo addNotebook(String name) {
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
        note.dataContent = "<p>" + title + " text</p>";
        note.dataDescribe = title + " text";
        note.notebookId = bookId;
        note.createTime = createTime;
        note.dataTags = new ArrayList<String>(Arrays.asList(tags));
        TestAccounts.Reply saved = new TestAccounts.Reply();
        NoteManager.asyncAddNoteData(note, saved);
        assertTrue(saved.await().ok);
        return saved.first();
    }

    /** As NoteListController.sortAllNoteList. */
    private static List<String> titlesIn(String bookId) throws Exception {
        TestAccounts.Reply listed = new TestAccounts.Reply();
        NoteManager.asyncGetDataByNoteBook(listed, bookId, 0, 1140, "createtime");
        List<String> titles = new ArrayList<String>();
        for (BaseDataInfo info : listed.await().<ArrayList<BaseDataInfo>>first()) {
            titles.add(info.dataTitle);
        }
        return titles;
    }

    /** As RecycleBinController.initData. */
    private static List<String> trashIds() throws Exception {
        TestAccounts.Reply listed = new TestAccounts.Reply();
        TrashManager.asyncGetAllTrashDataNew(listed);
        List<String> ids = new ArrayList<String>();
        for (BaseDataInfo info : listed.await().<ArrayList<BaseDataInfo>>first()) {
            ids.add(info.dataId);
        }
        return ids;
    }

    /** Create a notebook and two notes in it; the notebook list and the note list read them back, newest first. */
    @Test
    public void notebookWithTwoNotes() throws Exception {
        NoteBookInfo book = addNotebook("Travel");
        String first = addNote(book.bookId, "Day one", 1500000000000L);
        addNote(book.bookId, "Day two", 1500086400000L);

        TestAccounts.Reply books = new TestAccounts.Reply();
        NotebookManager.asyncGetNotebookListNew("", books);
        List<String> names = new ArrayList<String>();
        for (NoteBookInfo b : books.await().<ArrayList<NoteBookInfo>>first()) {
            names.add(b.bookname);
        }
        assertTrue(names.toString(), names.contains("Travel"));
        assertEquals(Arrays.asList("Day two", "Day one"), titlesIn(book.bookId));

        NoteDataInfo opened = NoteManager.getNoteDataInfoById(first);
        assertEquals("<p>Day one text</p>", opened.dataContent);
        assertEquals(book.bookId, opened.notebookId);
        assertEquals("Travel", ((NoteBookInfo) DataManager.getDataInfoById(book.bookId)).bookname);
    }

    /** Move a note to the recycle bin, list it there, restore it, move it again and delete it for good. */
    @Test
    public void recycleBin() throws Exception {
        NoteBookInfo book = addNotebook("Work");
        String id = addNote(book.bookId, "Plan", 1500000000000L);
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList(id));

        TestAccounts.Reply moved = new TestAccounts.Reply();
        TrashManager.asyncMoveToTrashBatch(ids, moved);
        assertTrue(moved.await().ok);
        assertEquals(Arrays.asList(id), trashIds());
        assertEquals(0, titlesIn(book.bookId).size());

        TestAccounts.Reply restored = new TestAccounts.Reply();
        TrashManager.asyncRecoverTrashData(ids, restored);
        assertTrue(restored.await().ok);
        assertEquals(0, trashIds().size());
        assertEquals(Arrays.asList("Plan"), titlesIn(book.bookId));

        TestAccounts.Reply again = new TestAccounts.Reply();
        TrashManager.asyncMoveToTrashBatch(ids, again);
        again.await();
        TrashManager.deleteTrashData(ids);
        assertEquals(0, trashIds().size());
        assertEquals(0, titlesIn(book.bookId).size());
        assertNull(DataManager.getDbDataInfoById(id));
    }

    /** Deleting a notebook (NotebookBaseController) bins its notes; a restored one goes to the main notebook. */
    @Test
    public void restoredNoteOfDeletedNotebookGoesToMainNotebook() throws Exception {
        NoteBookInfo book = addNotebook("Old");
        String id = addNote(book.bookId, "Kept", 1500000000000L);

        TestAccounts.Reply notes = new TestAccounts.Reply();
        NoteManager.asyncGetDataByNoteBook(notes, book.bookId, 0, Integer.MAX_VALUE, "createtime");
        TrashManager.asyncMoveToTrashBatchNew(notes.await().<ArrayList<BaseDataInfo>>first());
        NotebookManager.deleteNotebook(book.dataId);
        for (long end = System.currentTimeMillis() + 10000; trashIds().isEmpty(); ) {
            assertTrue("note not binned", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertNull(NotebookManager.getNoteBookInfo(book.bookId));

        TestAccounts.Reply restored = new TestAccounts.Reply();
        TrashManager.asyncRecoverTrashData(new ArrayList<String>(Arrays.asList(id)), restored);
        assertTrue(restored.await().ok);
        NoteBookInfo main = NotebookManager.getMainNoteBook();
        assertEquals(Arrays.asList("Kept"), titlesIn(main.bookId));
        assertTrue("main notebook has no cover", main.coverInfo.fileInfo.isExist());
    }

    /** Tag a note (InfoAddTagActivity) and find it by that tag (tag list and NoteListController.loadTagData). */
    @Test
    public void tagNoteAndFindIt() throws Exception {
        NoteBookInfo book = addNotebook("Home");
        String tagged = addNote(book.bookId, "Garden", 1500000000000L);
        addNote(book.bookId, "Kitchen", 1500086400000L);
        TagManager.updateDataTag(tagged, new ArrayList<String>(Arrays.asList("plants")));

        TestAccounts.Reply tags = new TestAccounts.Reply();
        TagManager.asyncGetAllSearchGroupTag(Arrays.asList("1001"), true, tags);
        ArrayList<DataTagInfo> tagList = tags.await().first();
        assertEquals(1, tagList.size());
        assertEquals("plants", tagList.get(0).tag_name);

        TestAccounts.Reply found = new TestAccounts.Reply();
        NoteManager.asyncGetDataByTag(true, "plants", 0, 1140, found);
        ArrayList<BaseDataInfo> notes = found.await().first();
        assertEquals(1, notes.size());
        assertEquals(tagged, notes.get(0).dataId);
    }

    /** Tagging several notes at once keeps their own tags; a note in the recycle bin is not found by its tags. */
    @Test
    public void batchTagsAddAndBinnedNotesHide() throws Exception {
        NoteBookInfo book = addNotebook("Mixed");
        String a = addNote(book.bookId, "A", 1500000000000L, "own");
        String b = addNote(book.bookId, "B", 1500086400000L);
        TestAccounts.Reply tagged = new TestAccounts.Reply();
        TagManager.asyncAddDataTagBatch(new ArrayList<String>(Arrays.asList(a, b)),
                new ArrayList<String>(Arrays.asList("shared")), tagged);
        assertTrue(tagged.await().ok);
        assertEquals(Arrays.asList("own", "shared"), DataManager.getDbDataInfoById(a).getTagList());

        TestAccounts.Reply moved = new TestAccounts.Reply();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Arrays.asList(a)), moved);
        moved.await();
        TestAccounts.Reply found = new TestAccounts.Reply();
        NoteManager.asyncGetDataByTag(true, "shared", 0, 1140, found);
        ArrayList<BaseDataInfo> notes = found.await().first();
        assertEquals(1, notes.size());
        assertEquals(b, notes.get(0).dataId);
        TestAccounts.Reply tags = new TestAccounts.Reply();
        TagManager.asyncGetAllSearchGroupTag(Arrays.asList("1001"), true, tags);
        ArrayList<DataTagInfo> tagList = tags.await().first();
        assertEquals(1, tagList.size());
        assertEquals(1, tagList.get(0).tag_count);
    }

    /** Save a mark on a favorite (WebMarkAddController) and read it back by the favorite and by its id in the page. */
    @Test
    public void saveAndReadMark() throws Exception {
        MarkDataInfo mark = new MarkDataInfo();
        mark.dataContent = "{\"yinji_title\":\"Quote\",\"yinji_describe\":\"worth keeping\"}";
        mark.dataTitle = "Quote";
        mark.dataDescribe = "worth keeping";
        mark.createTime = 1500000000000L;
        mark.originalId = "mark-1";
        mark.contentId = "1006_1490000000000";
        mark.ntype = "base";
        mark.templateName = "digest";
        String id = MarkDataManager.addMarkData(mark);

        TestAccounts.Reply byContent = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkDataListByContentId(byContent, "1006_1490000000000");
        ArrayList<MarkDataInfo> marks = byContent.await().first();
        assertEquals(1, marks.size());
        assertEquals(id, marks.get(0).dataId);
        assertEquals("worth keeping", marks.get(0).dataDescribe);
        assertEquals("digest", marks.get(0).templateName);

        TestAccounts.Reply byMarkId = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkDataInfoByMarkId(byMarkId, "mark-1");
        MarkDataInfo found = byMarkId.await().first();
        assertNotNull(found);
        assertEquals("1006_1490000000000", found.contentId);
    }

    /** Editing a mark (WebMarkEditController) keeps one mark; deleting it (MarkViewController) removes it. */
    @Test
    public void editAndDeleteMark() throws Exception {
        MarkDataInfo mark = new MarkDataInfo();
        mark.dataDescribe = "first";
        mark.createTime = 1500000000000L;
        mark.originalId = "mark-2";
        mark.contentId = "1006_1490000000000";
        String id = MarkDataManager.addMarkData(mark);
        mark.dataDescribe = "second";
        assertEquals(id, MarkDataManager.editMarkData(mark));

        TestAccounts.Reply ids = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkIdByContentId(ids, "1006_1490000000000");
        assertEquals("mark-2", ids.await().first());
        TestAccounts.Reply byMarkId = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkDataInfoByMarkId(byMarkId, "mark-2");
        assertEquals("second", byMarkId.await().<MarkDataInfo>first().dataDescribe);

        TrashManager.deleteTrashData(new ArrayList<String>(Arrays.asList(id)));
        TestAccounts.Reply after = new TestAccounts.Reply();
        MarkDataManager.asyncGetMarkDataListByContentId(after, "1006_1490000000000");
        assertEquals(0, after.await().<ArrayList<MarkDataInfo>>first().size());
        assertNull(DataManager.getDbDataInfoById(id));
    }
}
