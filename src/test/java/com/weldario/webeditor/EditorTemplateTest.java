package com.weldario.webeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.TestApp;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's rules that writing a diary rests on: the note's page is built from its template and its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorTemplateTest.ShadowRecordingWebView.class)
public class EditorTemplateTest {

    /** The WebView of Robolectric, keeping every script the editor hands to the page. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The editor runs its scripts as javascript: URLs, so each one lands here.
            scripts.add(url);
            super.loadUrl(url);
        }
    }

    private static final String TEXT = "<p>It's a \\ day</p>\n<p>two</p>";
    /** TEXT as a JavaScript string literal holds it */
    private static final String TEXT_IN_JS = "\\u003Cp\\u003EIt\\'s a \\\\ day\\u003C/p\\u003E\\n\\u003Cp\\u003Etwo\\u003C/p\\u003E";

    @Before
    public void deviceUser() throws Exception {
        TestApp.useDeviceUser();
        // the template folder is a static path that earlier tests may have filled: start with none installed
        FileUtils.deleteFile(ResourceManager.TEMPLATE_PATH);
    }

    @After
    public void freshApp() throws Exception {
        TestApp.reset();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    /** A template as the template download installs it: its page and its info.json. */
    private static void installTemplate(String protocol, String name) throws IOException {
        File dir = new File(ResourceManager.TEMPLATE_PATH, protocol);
        // The cdn.example link is there for the editor to drop; the first test checks that it is
        // gone.
        write(new File(dir, "index.html"), "<html><head><link rel=\"stylesheet\" href=\"http://cdn.example/" + protocol
                + ".css\"></head><body><div class=\"paper\">" + name + "</div></body></html>");
        // protocol_name equals the folder name: the tests find the template in the panel by it and
        // expect its page to load from that folder.
        write(new File(dir, "info.json"), "{\"protocol_name\":\"" + protocol + "\",\"template_name\":\"" + name + "\"}");
    }

    private static ShadowRecordingWebView page(WebEditorActivity editor) {
        return (ShadowRecordingWebView) Shadow.extract(editor.dwv_diary_view);
    }

    /** The page has loaded: the WebView tells its client, as a real one does. */
    private static void pageLoaded(WebEditorActivity editor) {
        ShadowRecordingWebView page = page(editor);
        // Robolectric's WebView loads nothing and calls no client, so the test reports the load;
        // the editor puts the text in only after it.
        page.getWebViewClient().onPageFinished(editor.dwv_diary_view, page.getLastLoadDataWithBaseURL().baseUrl);
    }

    /** Opens the editor on a saved note written on the Kraft template. */
    private static WebEditorActivity editSavedNote() throws IOException {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Sunday";
        note.dataContent = TEXT;
        note.templateName = "Kraft";
        String id = NoteManager.addNoteData(note);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditorActivity.class)
                .putExtra("isNew", false).putExtra("dataInfoId", id);
        return Robolectric.buildActivity(WebEditorActivity.class, intent).setup().get();
    }

    /** Editing a note opens its template (with the editor's scripts, not the template's own links) and puts its text in. */
    @Test
    public void editorBuildsTheNoteFromItsTemplateAndText() throws Exception {
        installTemplate("Kraft", "Kraft paper");
        WebEditorActivity editor = editSavedNote();
        ShadowWebView.LoadDataWithBaseURL load = page(editor).getLastLoadDataWithBaseURL();
        // The trailing slash makes relative links in the page resolve inside the template folder.
        assertEquals("file://" + ResourceManager.TEMPLATE_PATH + "/Kraft/", load.baseUrl);
        assertTrue(load.data.contains("<div class=\"paper\">Kraft paper</div>"));
        assertTrue(load.data.contains("/web_edit_v3.10.js\"></script>"));
        assertFalse(load.data.contains("cdn.example"));

        pageLoaded(editor);
        assertTrue(page(editor).scripts.contains("javascript:zss_editor.setHTML('" + TEXT_IN_JS + "')"));
    }

    /** Picking another paper in the template panel reloads the page in it with the text written so far. */
    @Test
    public void changingThePaperKeepsTheText() throws Exception {
        installTemplate("Kraft", "Kraft paper");
        installTemplate("Grid", "Grid paper");
        WebEditorActivity editor = editSavedNote();
        pageLoaded(editor);

        GridView grid = (GridView) editor.layout_edit_template.findViewById(R.id.grid);
        int position = 0;
        // No bound: Grid must be listed, or the search runs past the adapter's end.
        while (!"Grid".equals(((TemplateInfo) grid.getAdapter().getItem(position)).protocol_name)) {
            position++;
        }
        grid.performItemClick(null, position, position);
        List<String> scripts = page(editor).scripts;
        // Picking a paper first asks the page for its current HTML; the reload waits for the
        // answer.
        assertEquals("javascript:zss_editor.getHTMLAndroid()", scripts.get(scripts.size() - 1));

        // the page answers with its content
        Object bridge = page(editor).getJavascriptInterface("getHtmlChangeTemplate");
        Method answer = bridge.getClass().getMethod("getHtmlChangeTemplate", String.class, String.class);
        // The bridge's class need not be public, so the method is made accessible before the call.
        answer.setAccessible(true);
        answer.invoke(bridge, TEXT, "Sunday");
        assertEquals("file://" + ResourceManager.TEMPLATE_PATH + "/Grid/", page(editor).getLastLoadDataWithBaseURL().baseUrl);
        // Only scripts sent after the new page loads count, so the setHTML from the first load
        // cannot pass the check.
        int before = scripts.size();
        pageLoaded(editor);
        assertTrue(scripts.subList(before, scripts.size()).contains("javascript:zss_editor.setHTML('" + TEXT_IN_JS + "')"));
    }

}
