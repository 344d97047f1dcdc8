package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.weldario.app.unit.R;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Templates: a template the server lists is downloaded from its detail page, installed and chosen. */
    @Test
    public void downloadTemplateAndUseIt() throws Exception {
        signIn("letters@notes.example");
        JsonObject group = new JsonObject();
        group.addProperty("type", "seasons");
        group.addProperty("name", "Seasons");
        group.addProperty("virtual", "0");
        api.publish("configuer", group);
        JsonObject autumn = new JsonObject();
        autumn.addProperty("template_id", "seasons");
        autumn.addProperty("template_name", "Autumn");
        autumn.addProperty("protocol_name", "Autumn");
        autumn.addProperty("lock", "0");
        autumn.addProperty("size", "1KB");
        autumn.addProperty("down_url", serve("/template/Autumn.zip", zip("index.html", "<html><body>autumn</body></html>")) + "/template/Autumn.zip");
        api.publish("template", autumn);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectActivity.class).putExtra("templateName", "TheClassic");
        final TemplateSelectActivity select = Robolectric.buildActivity(TemplateSelectActivity.class, open).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find(select.getWindow().getDecorView(), "Autumn") != null;
            }
        });
        tap(select, "Autumn");
        final TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        detail.rl_template_down.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getString(R.string.letters_use_now).equals(detail.tv_template_down.getText().toString());
            }
        });
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Autumn/index.html").exists());
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Autumn/info.json").exists());

        detail.rl_template_down.performClick();
        assertTrue(detail.isFinishing());
        assertTrue(select.isFinishing());
        assertEquals(1120, shadowOf(select).getResultCode());
        assertEquals("Autumn", shadowOf(select).getResultIntent().getStringExtra("template_save_name"));
    }

    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}
