/*
 * Robolectric tests that run the note screens the way a user would, by clicking views, typing text
 * and following each started intent, then checking toasts, whether a screen finishes, what a list
 * shows and what was stored. Before each test NoteJobs.logIn returns an ApiServer, which the test
 * can publish themes to and which is stopped afterwards, after NoteJobs.closeEditors. Robolectric
 * does not launch the activities an intent asks for, so each test reads the next started intent
 * from the shadow and builds that activity itself. NoteJobs.idle is called after every step so
 * that queued work has run before anything is asserted.
 */
package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldario.app.note.R;
import com.weldario.app.unit.TestApp;
import com.weldario.app.unit.lunarcalendar.CalendarListMonth;
import com.weldario.app.unit.lunarcalendar.CalendarListMonthView;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.stub.apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import javax.imageio.ImageIO;

/**
 * The note screens' jobs, each run as a user would by a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /**
     * Set in logIn and read in stop and in pickTheme, where the themes the theme screen loads are
     * published to it.
     */
    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        NoteJobs.closeEditors();
        // JUnit still runs @After when @Before throws, and then logIn never assigned api, so it
        // can be null here.
        if (api != null) {
            api.stop();
        }
    }

    /** Create a notebook from the notebook list: an empty name is refused, a named one is saved and listed. */
    @Test
    public void createNotebook() {
        // The controller is kept, not just the activity, so that the list can be paused and
        // resumed at the end to pick up the new notebook.
        ActivityController<InfoAddNoteBookActivity> list = Robolectric.buildActivity(InfoAddNoteBookActivity.class,
                new Intent().putExtra("isEdit", true).putExtra("bookId", "")).setup();
        NoteJobs.idle();
        list.get().findViewById(R.id.rl_add_new_notebook).performClick();
        // The click only records the intent, so the notebook screen is built from it by hand.
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, add).setup().get();

        // With the name field still empty, save must show the check_notebook_style toast and leave
        // the screen open.
        book.findViewById(R.id.tv_diary_book_save).performClick();
        assertEquals(book.getString(R.string.check_notebook_style), ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());

        ((TextView) book.findViewById(R.id.et_notebook_name)).setText("Travels");
        book.findViewById(R.id.tv_diary_book_save).performClick();
        NoteJobs.idle();
        assertTrue(book.isFinishing());

        // Going through onPause and onResume makes the list load again, so the notebook saved
        // above can show up in it.
        list.pause().resume();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(list.get().findViewById(R.id.lv_notebook_name), "Travels"));
    }

    /** Write a diary in a notebook and save: the diary is shown, and listed in its notebook. */
    @Test
    public void writeAndSave() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        // writeDiary returns the intent that saving started, which must open the diary's page.
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats in the harbour at dawn</p>");
        assertEquals(NoteViewFragmentActivity.class.getName(), shown.getComponent().getClassName());

        // The notebook goes in under the "DataInfo" extra, so the list shows only that notebook's
        // diaries.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats in the harbour at dawn"));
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
        // The two titles are compared as a set because the list order is not fixed: if first is
        // "Hill climb" and the paged title is "Harbour walk", the sets match, but if paging left
        // the title unchanged the second set holds one name and the check fails.
        assertEquals(new HashSet<String>(Arrays.asList("Harbour walk", "Hill climb")),
                new HashSet<String>(Arrays.asList(first, title.getText().toString())));
    }

    /** Edit a saved diary from its page: the notebook then holds the changed diary, not a second one. */
    @Test
    public void editDiary() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        NoteViewFragmentActivity view = Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get();
        NoteJobs.idle();
        // The edit button must start the theme editor, which is then opened and saved with new
        // text.
        view.findViewById(R.id.diary_edit).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(WebTemplateEditActivity.class.getName(), edit.getComponent().getClassName());
        WebTemplateEditActivity editor = NoteJobs.openEditor(edit);
        NoteJobs.save(editor, "Harbour walk", "<p>Boats and gulls at dawn</p>");

        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        // Exactly one item view means saving the edit changed the diary instead of adding a second
        // one.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.main_recycler_view)).getChildCount());
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats and gulls at dawn"));
        // "Boats and gulls at dawn" does not contain "Boats at dawn" as a substring, so this check
        // fails only if the old text is still listed.
        assertFalse(NoteJobs.shows(NoteJobs.content(list), "Boats at dawn"));
    }

    /** Tag a diary from its page, then find it under the tag in the tag list. */
    @Test
    public void tagAndFindUnderTag() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        Intent shown = NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        InfoAddTagActivity addTag = tag(shown, "seaside");
        assertTrue(addTag.isFinishing());

        // The tag list is opened for category "1001", with the action that a click on a tag is to
        // start.
        InfoTagActivity tags = Robolectric.buildActivity(InfoTagActivity.class, new Intent()
                .putExtra("data_category", "1001")
                .putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST")).setup().get();
        NoteJobs.idle();
        TextView seaside = NoteJobs.find(NoteJobs.content(tags), "seaside");
        assertNotNull(seaside);
        seaside.performClick();
        Intent open = shadowOf(tags).getNextStartedActivity();
        assertEquals("seaside", open.getStringExtra("tag"));
        // Resolving the intent through the package manager checks that the action set on it leads
        // to the note list.
        assertEquals(NoteListActivity.class.getName(),
                tags.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, open).setup().get();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Boats at dawn"));
    }

    /** A tag with a space in it (the tag box allows spaces) is saved as one tag. */
    @Test
    public void tagWithSpaceStaysOneTag() throws Exception {
        Intent shown = NoteJobs.writeDiary(NoteJobs.makeNotebook("Travels"), "Harbour walk", "<p>Boats at dawn</p>");
        tag(shown, "sea side");
        // The stored tags must be the single entry "sea side", not ["sea", "side"] split at the
        // space.
        assertEquals(Arrays.asList("sea side"), DataManager.getDataInfoById(shown.getStringExtra("dataId")).dataTags);
    }

    /** A notebook that holds a diary is not deleted, whatever the default notebook holds. */
    @Test
    public void notebookWithDiaryIsKept() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        NoteJobs.writeDiary(travels, "Harbour walk", "<p>Boats at dawn</p>");
        // isNew false opens the notebook screen on the existing notebook, whose delete button is
        // then tried.
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, new Intent().putExtra("nType", "")
                .putExtra("isNew", false).putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        book.findViewById(R.id.ll_del_notebook).performClick();
        // Deleting a notebook that holds a diary must be refused with the all_notebook_del_failed
        // toast.
        assertEquals(book.getString(R.string.all_notebook_del_failed), ShadowToast.getTextOfLatestToast());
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

    /** Write a diary on a day picked in the calendar; the calendar lists it on that day and not on today. */
    @Test
    public void diaryOnItsDay() throws Exception {
        ActivityController<CalendarListViewActivity> controller = Robolectric.buildActivity(
                CalendarListViewActivity.class, new Intent().putExtra("from", "diary")).setup();
        CalendarListViewActivity calendar = controller.get();
        NoteJobs.idle();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The picked day always differs from today: on the 15th it is 1, on the 1st it is 2, so
        // the two checks at the end can tell them apart.
        int day = today == 1 ? 2 : 1;
        tapDay(calendar, day);

        calendar.findViewById(R.id.iv_write_note).performClick();
        NoteJobs.idle();
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        Calendar picked = Calendar.getInstance();
        // The editor's intent carries the picked day as the createTime extra in milliseconds; 0 is
        // used if the extra is missing.
        picked.setTimeInMillis(edit.getLongExtra("createTime", 0));
        assertEquals(day, picked.get(Calendar.DAY_OF_MONTH));
        WebTemplateEditActivity editor = NoteJobs.openEditor(edit);
        NoteJobs.save(editor, "Harbour walk", "<p>Boats at dawn</p>");

        // Pausing and resuming the calendar makes it reload, so the saved diary can appear under
        // the picked day.
        controller.pause().resume();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(calendar.mDayDataContainer, "Harbour walk"));
        // Tapping today moves the day list to today, where the diary written for the other day
        // must not appear.
        tapDay(calendar, today);
        assertFalse(NoteJobs.shows(calendar.mDayDataContainer, "Harbour walk"));
    }

    /** Taps a day of the month shown, in its cell of the month grid. */
    private static void tapDay(CalendarListViewActivity calendar, int day) {
        CalendarListMonthView monthView = calendar.pageAdapter.getPrimaryItem();
        CalendarListMonth month = calendar.pageAdapter.getItemMonth(calendar.cal_view_pager.getCurrentItem());
        // The test uses getFirstWeekday as the number of cells before day 1 in a seven-column
        // grid. With 3 cells before it, day 10 has index 12, which is column 5 of row 1.
        int index = month.getFirstWeekday() + day - 1;
        float cellWidth = monthView.getWidth() / 7f;
        float rowHeight = monthView.getHeight() / (float) month.getWeekRows();
        // Adding 0.5 puts the tap in the middle of the cell: for index 12, x is 5.5 cell widths
        // and y is 1.5 row heights.
        float x = (index % 7 + 0.5f) * cellWidth;
        float y = (index / 7 + 0.5f) * rowHeight;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one down time, make a single
        // tap on that cell.
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        NoteJobs.idle();
    }

    /** Pick a theme among those the server offers: a theme not on the phone offers a download, the diary theme
     *  is used at once and its editor opens for the notebook. */
    @Test
    public void pickTheme() throws Exception {
        // Two themes are published; the checks below expect the to-do theme at gallery position 1
        // and the diary theme at position 0.
        api.publish("theme", theme("DiaryTheme", "DiaryOne", "Classic diary", 2));
        api.publish("theme", theme("TodoTheme", "TodoOne", "To-do list", 1));
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        ThemeSelectActivity themes = Robolectric.buildActivity(ThemeSelectActivity.class,
                new Intent().putExtra("editorNewAddForNotebookList", travels.dataId)).setup().get();
        NoteJobs.idle();
        Gallery gallery = (Gallery) themes.findViewById(R.id.gl_wheel_template);
        TextView title = (TextView) themes.findViewById(R.id.tv_template_title);

        gallery.setSelection(1);
        NoteJobs.idle();
        assertEquals("To-do list", title.getText().toString());
        // For a theme that is not on the phone, the button offers the download text.
        assertEquals(themes.getString(R.string.download), themes.tv_template_down.getText().toString());

        gallery.setSelection(0);
        NoteJobs.idle();
        assertEquals("Classic diary", title.getText().toString());
        // Clicking the diary theme's button must start its editor, which is checked the same way
        // as a new diary from the theme menu.
        themes.findViewById(R.id.view_down_success_bg).performClick();
        opensDiaryEditor(shadowOf(themes).getNextStartedActivity(), travels);
    }

    /** Start a diary from the note list's new-theme menu: classic diary opens the theme editor on its paper. */
    @Test
    public void newDiaryFromThemeMenu() throws Exception {
        NoteBookInfo travels = NoteJobs.makeNotebook("Travels");
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", travels)).setup().get();
        NoteJobs.idle();
        list.findViewById(R.id.iv_template).performClick();
        list.findViewById(R.id.tv_theme_diary).performClick();
        NoteJobs.idle();
        opensDiaryEditor(shadowOf(list).getNextStartedActivity(), travels);
    }

    /** The editor that the intent opens: the theme editor, for the notebook, on the classic diary's paper. */
    private static void opensDiaryEditor(Intent edit, NoteBookInfo notebook) {
        // The editor must be opened for the notebook through the editorNewAddForNotebookList
        // extra.
        assertEquals(notebook.dataId, edit.getStringExtra("editorNewAddForNotebookList"));
        WebTemplateEditActivity editor = NoteJobs.openEditor(edit);
        // The base URL ends with the theme id and then the paper name, as published by pickTheme:
        // DiaryTheme, then DiaryOne.
        assertTrue(shadowOf(editor.dwv_template_view).getLastLoadDataWithBaseURL().baseUrl
                .endsWith("/DiaryTheme/DiaryOne/"));
    }

    /** Mark a passage of a collected article: the mark editor, opened as the article's page opens it, stays open
     *  on the mark's paper and hands its page the passage and the title as they are, quotes and all; the mark that
     *  the page saves opens on that paper and is on the article's mark list. */
    @Test
    public void markCollectedPassage() throws Exception {
        FavoriteInfo article = new FavoriteInfo();
        article.dataId = "article-tides";
        // The apostrophe and the double quotes check that the title reaches the page script
        // unchanged.
        article.dataTitle = "Sam's \"Tide\" tables";
        // originalId "mark-1" becomes the id the saved mark is looked up by at the end of the
        // test.
        WebCollectEditorActivity editor = Robolectric.buildActivity(WebCollectEditorActivity.class, new Intent()
                .putExtra("isNew", true).putExtra("originalId", "mark-1").putExtra("selectText", "The harbour master's \"tide\" clock.")
                .putExtra("datainfo", article)).setup().get();
        final WebView page = editor.dwv_diary_view;
        // Waits until the editor has loaded its page, before the screen is checked and the page is
        // reported as loaded.
        TestApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertFalse(editor.isFinishing());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.endsWith("/DigestTheme/DigestOne/"));
        NoteJobs.pageLoaded(page);
        // Once the page reports it has loaded, the editor loads a javascript: URL that calls
        // cj_editor.init with the template data.
        String init = shadowOf(page).getLastLoadedUrl();
        // The prefix "cj_editor.init('" is 16 characters long, so from points at the first
        // character inside the quoted argument, which is read back as JSON.
        JSONObject json = new JSONObject(jsString(init, init.indexOf("cj_editor.init('") + 16));
        assertEquals("The harbour master's \"tide\" clock.",
                json.getJSONObject("yinji_templates_digest_content").getString("value"));
        assertEquals(article.dataTitle, json.getJSONObject("yinji_templates_digest_from").getString("value"));

        editor.tv_note_save.performClick();
        // Save asks the page for its HTML; the test then gives the script's answer itself.
        assertEquals("javascript:cj_editor.getHTML('sync')", shadowOf(page).getLastLoadedUrl());
        // callPage delivers the JSON the way the page's getHtmlJson callback would, each part
        // built by part() as the script sends it.
        NoteJobs.callPage(page, "getHtmlJson", "getHtmlJson", new JSONObject().put("yinji_title", "")
                .put("yinji_templates_digest_content", part("The harbour master's \"tide\" clock."))
                .put("yinji_templates_digest_from", part(article.dataTitle))
                .put("yinji_templates_think", part("Good for a swim")).put("yinji_describe", "Good for a swim").toString());
        // The mark view is started after the save, so the test waits for that intent before using
        // it.
        TestApp.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        MarkViewActivity mark = Robolectric.buildActivity(MarkViewActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(mark.mContainer).getLastLoadDataWithBaseURL().baseUrl.endsWith("/DigestTheme/DigestOne/"));

        CollectMarkListActivity marks = Robolectric.buildActivity(CollectMarkListActivity.class,
                new Intent().putExtra("dataId", article.dataId)).setup().get();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(marks), "Good for a swim"));
        String email = UserManager.getInstance().getUserInfo().email;
        assertFalse(email.isEmpty());
        // The stored mark, found by the originalId given to the editor, must name only the
        // logged-in user's email in fromFriendList.
        assertEquals(Arrays.asList(email), DBManager.getMarkDataDAO(editor,
                UserManager.getInstance().getUserInfo().userid).findDataByMid("mark-1").fromFriendList);
    }

    /** Pick a wallpaper: a photo from the album, cropped, saved as the home background and shown as chosen. */
    @Test
    public void pickWallpaper() throws Exception {
        // Mounted storage lets the app use the external files directory, where the album photo is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg");
        // A blank 600 by 900 JPEG is enough as the photo the album returns.
        ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        WallPagerActivity wall = Robolectric.buildActivity(WallPagerActivity.class).setup().get();
        NoteJobs.idle();
        RecyclerView grid = (RecyclerView) wall.findViewById(R.id.recycler_wall_pager);
        // The first tile of the grid opens the album.
        grid.getChildAt(0).findViewById(R.id.iv_diary_cover).performClick();        // from the album
        Intent pick = shadowOf(wall).getNextStartedActivity();
        // The album's answer is delivered as if the photo had been picked, and the wallpaper
        // screen then starts the cropper.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(wall).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.multiphoto_crop_save).performClick();
        // The cropper's own result code and intent are passed back to the wallpaper screen, as the
        // system would return them.
        shadowOf(wall).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        wall.findViewById(R.id.tv_wall_pager_save).performClick();
        assertTrue(wall.isFinishing());

        WallPagerActivity again = Robolectric.buildActivity(WallPagerActivity.class).setup().get();
        NoteJobs.idle();
        grid = (RecyclerView) again.findViewById(R.id.recycler_wall_pager);
        String chosen = null;
        // The loop starts at 1 because child 0 is the album tile, so child i shows cover i - 1; if
        // several are marked, the last one wins.
        for (int i = 1; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                chosen = again.mDiaryCoverList.get(i - 1).getName();
            }
        }
        // The chosen cover must be the file the cropper was told to write through the
        // image-dest-file extra.
        assertEquals(new File(crop.getStringExtra("image-dest-file")).getName(), chosen);
        again.findViewById(R.id.tv_wall_pager_save).performClick();        // saved again with nothing picked: kept
        assertEquals(chosen, UserManager.getInstance().getBackground().filename);
    }

    /** Tags the shown diary from its page: the add-tag button, the text typed, save. Returns the add-tag screen. */
    private static InfoAddTagActivity tag(Intent shown, String text) {
        NoteViewFragmentActivity view = Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get();
        NoteJobs.idle();
        view.findViewById(R.id.iv_note_view_add_tag).performClick();
        InfoAddTagActivity addTag = Robolectric.buildActivity(InfoAddTagActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        NoteJobs.idle();
        ((TextView) addTag.findViewById(R.id.tagsEditText)).setText(text);
        addTag.findViewById(R.id.tv_tag_save).performClick();
        NoteJobs.idle();
        return addTag;
    }

    /** The single-quoted JavaScript string that starts in code at from, read as JavaScript reads it (a backslash
     *  keeps the character after it; the texts here have no line breaks, the one escape that reads otherwise). */
    private static String jsString(String code, int from) {
        StringBuilder text = new StringBuilder();
        // The loop stops at the first single quote that is not escaped, and a backslash is dropped
        // while the character after it is kept, so a\'b' reads as a'b. A string with no closing
        // quote runs off the end and throws StringIndexOutOfBoundsException.
        for (int i = from; code.charAt(i) != '\''; i++) {
            text.append(code.charAt(i) == '\\' ? code.charAt(++i) : code.charAt(i));
        }
        return text.toString();
    }

    /** A part of a mark's page as its script hands it over. */
    private static JSONObject part(String value) throws Exception {
        // Every part is marked as a text part with attachment "true".
        return new JSONObject().put("type", "text").put("value", value).put("attachment", "true");
    }

    /**
     * Builds one theme entry for the server, with theme_desc set to the same text as the name.
     */
    private static JsonObject theme(String id, String paper, String name, int order) {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", id);
        theme.addProperty("letter_paper", paper);
        theme.addProperty("theme_name", name);
        theme.addProperty("theme_desc", name);
        theme.addProperty("order", order);
        return theme;
    }
}
