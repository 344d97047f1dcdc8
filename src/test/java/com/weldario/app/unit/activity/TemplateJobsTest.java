/*
 * Checks downloading and managing letter templates, diary papers and themes, using zip archives
 * served over loopback. The publish helper lists a category and its template on the API stub and
 * makes the template's down_url point at a one-page zip built by zip and served by serve. Each
 * test waits for the server list to appear on screen, starts the download, and polls until the
 * files land under ResourceManager.TEMPLATE_PATH or THEME_PATH. Theme downloads go through
 * DownloadService, which runService starts by hand. A theme whose zip is never served exercises
 * the failure toast.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.unit.R;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** The server lists the template under a new category; its zip is served on loopback. */
    private static void publish(String type, String name, JsonObject template, String zipPath) throws Exception {
        // The category is published under the key "configuer" with virtual "0".
        JsonObject group = new JsonObject();
        group.addProperty("type", type);
        group.addProperty("name", name);
        group.addProperty("virtual", "0");
        api.publish("configuer", group);
        // The template's id is set to the category type, which ties the template to the category
        // just published.
        template.addProperty("template_id", type);
        template.addProperty("lock", "0");
        template.addProperty("size", "1KB");
        // The page holds the lower-cased template name. For example, "Autumn" gives
        // "<html><body>autumn</body></html>".
        String page = "<html><body>" + template.get("template_name").getAsString().toLowerCase() + "</body></html>";
        template.addProperty("down_url", serve(zipPath, zip("index.html", page)) + zipPath);
        api.publish("template", template);
    }

    /** Templates: a template the server lists is downloaded from its detail page, installed and chosen. */
    @Test
    public void downloadTemplateAndUseIt() throws Exception {
        signIn("letters@notes.example");
        JsonObject autumn = new JsonObject();
        autumn.addProperty("template_name", "Autumn");
        autumn.addProperty("protocol_name", "Autumn");
        publish("seasons", "Seasons", autumn, "/template/Autumn.zip");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectActivity.class).putExtra("templateName", "TheClassic");
        final TemplateSelectActivity select = Robolectric.buildActivity(TemplateSelectActivity.class, open).setup().get();
        // The template list comes from the server on another thread, so the test waits until a
        // shown view carries the text "Autumn".
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find(select.getWindow().getDecorView(), "Autumn") != null;
            }
        });
        tap(select, "Autumn");
        // The detail screen is built from the intent the select screen started, so it receives
        // exactly the extras the select screen passes.
        final TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        detail.rl_template_down.performClick();
        // The download button's text switches to the use-now string once the template is
        // installed.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getString(R.string.letters_use_now).equals(detail.tv_template_down.getText().toString());
            }
        });
        // The zip holds only index.html, so info.json must have been written by the app during
        // installation.
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Autumn/index.html").exists());
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Autumn/info.json").exists());

        // Pressing the same button again now uses the template. Both screens finish, and the
        // select screen returns 1120 with the template name.
        detail.rl_template_down.performClick();
        assertTrue(detail.isFinishing());
        assertTrue(select.isFinishing());
        assertEquals(1120, shadowOf(select).getResultCode());
        assertEquals("Autumn", shadowOf(select).getResultIntent().getStringExtra("template_save_name"));
    }

    /** Download management: a downloaded diary paper is listed on the diary tab and can be deleted there. */
    @Test
    public void deleteDownloadedPaper() throws Exception {
        signIn("papers@notes.example");
        JsonObject maple = new JsonObject();
        // The theme_id and protocol_name decide the install folder, which is checked later as
        // THEME_PATH/DiaryTheme/DiaryMaple.
        maple.addProperty("theme_id", "DiaryTheme");
        maple.addProperty("template_name", "Maple");
        maple.addProperty("protocol_name", "DiaryMaple");
        publish("leaves", "Leaves", maple, "/theme/DiaryMaple.zip");
        // The mBaseTheme extra opens the select screen on diary papers rather than letter
        // templates.
        Intent papers = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectActivity.class)
                .putExtra("mBaseTheme", "DiaryTheme").putExtra("templateName", "DiaryOne");
        final TemplateSelectActivity select = Robolectric.buildActivity(TemplateSelectActivity.class, papers).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find(select.getWindow().getDecorView(), "Maple") != null;
            }
        });
        tap(select, "Maple");
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        detail.rl_template_down.performClick();
        final File installed = new File(ResourceManager.THEME_PATH, "DiaryTheme/DiaryMaple/info.json");
        // The install happens off the main thread, so the test polls for info.json before opening
        // download management.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return installed.exists();
            }
        });

        DownloadManagementActivity manage = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        // The delete control is looked up in the parent of the view that shows the paper's name.
        View row = find(manage.getWindow().getDecorView(), "Maple");
        assertNotNull(row);
        ((View) row.getParent()).findViewById(R.id.delete).performClick();
        // android.R.id.button1 is the positive button of a platform alert dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling runs the deletion and the list refresh before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(manage.getWindow().getDecorView(), "Maple"));
        // The whole DiaryMaple folder must be gone, not just info.json.
        assertFalse(installed.getParentFile().exists());
    }

    /** Themes: a theme the server offers is downloaded from the theme screen and ready to use; a missing zip fails. */
    @Test
    public void downloadTheme() throws Exception {
        signIn("themes@notes.example");
        // Only GardenOne.zip gets a context on the file server, so a request for GoneOne.zip
        // matches no context and gets no zip back.
        String files = serve("/theme/GardenOne.zip", zip("index.html", "<html><body>garden</body></html>"));
        api.publish("theme", theme("GardenTheme", "GardenOne", files + "/theme/GardenOne.zip", 2));
        api.publish("theme", theme("GoneTheme", "GoneOne", files + "/theme/GoneOne.zip", 1));
        final ThemeSelectActivity screen = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // theme_name is theme_id with "Theme" removed, so "GardenTheme" is listed as
                // "Garden".
                return "Garden".equals(screen.tv_template_title.getText().toString());
            }
        });
        screen.view_down_bg.performClick();
        // Robolectric only queues started services, so runService takes queued intents until one
        // has this action and runs DownloadService with it.
        runService(DownloadService.class, "com.weldario.mark.app.theme.download");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.template_immediately_use).equals(screen.tv_template_down.getText().toString());
            }
        });
        assertTrue(new File(ResourceManager.THEME_PATH, "GardenTheme/GardenOne/index.html").exists());

        screen.gl_wheel_template.setSelection(1);
        // This lets work queued by setSelection run and moves the looper clock on by 1.1 seconds
        // before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);     // a user's next tap
        screen.view_down_bg.performClick();
        runService(DownloadService.class, "com.weldario.mark.app.theme.download");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The second click aims at the unserved GoneOne.zip, and the failure must be
                // reported as a toast.
                return screen.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Builds one theme entry for the API stub. Its display name is derived from the id, and its
     * order is passed through as given.
     */
    private static JsonObject theme(String id, String paper, String url, int order) {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", id);
        theme.addProperty("letter_paper", paper);
        theme.addProperty("theme_name", id.replace("Theme", ""));
        theme.addProperty("down_url", url);
        theme.addProperty("order", order);
        return theme;
    }

    /**
     * Builds an in-memory zip with one entry. close must run before toByteArray so that the
     * archive's closing directory has been written.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}
