package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldario.app.note.R;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThemeJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Pick a theme among those the server offers: a theme not on the phone offers a download, the diary theme
     *  is used at once and its editor opens for the notebook. */
    @Test
    public void pickTheme() throws Exception {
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
        assertEquals(themes.getString(R.string.download), themes.tv_template_down.getText().toString());

        gallery.setSelection(0);
        NoteJobs.idle();
        assertEquals("Classic diary", title.getText().toString());
        themes.findViewById(R.id.view_down_success_bg).performClick();
        Intent edit = shadowOf(themes).getNextStartedActivity();
        assertEquals(travels.dataId, edit.getStringExtra("editorNewAddForNotebookList"));
        WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, edit).setup().get();
        NoteJobs.idle();
        assertTrue(shadowOf(editor.dwv_template_view).getLastLoadDataWithBaseURL().baseUrl
                .endsWith("/DiaryTheme/DiaryOne/"));
    }

    /** Pick a wallpaper: a photo from the album, cropped, saved as the home background and shown as chosen. */
    @Test
    public void pickWallpaper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg");
        ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        WallPagerActivity wall = Robolectric.buildActivity(WallPagerActivity.class).setup().get();
        NoteJobs.idle();
        RecyclerView grid = (RecyclerView) wall.findViewById(R.id.recycler_wall_pager);
        grid.getChildAt(0).findViewById(R.id.iv_diary_cover).performClick();        // from the album
        Intent pick = shadowOf(wall).getNextStartedActivity();
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(wall).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.multiphoto_crop_save).performClick();
        shadowOf(wall).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        wall.findViewById(R.id.tv_wall_pager_save).performClick();
        assertTrue(wall.isFinishing());

        WallPagerActivity again = Robolectric.buildActivity(WallPagerActivity.class).setup().get();
        NoteJobs.idle();
        grid = (RecyclerView) again.findViewById(R.id.recycler_wall_pager);
        String chosen = null;
        for (int i = 1; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                chosen = again.mDiaryCoverList.get(i - 1).getName();
            }
        }
        assertEquals(new File(crop.getStringExtra("image-dest-file")).getName(), chosen);
    }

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
