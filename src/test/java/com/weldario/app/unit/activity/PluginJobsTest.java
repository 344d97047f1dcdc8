/*
 * Downloads the speech plug-in through the plug-in manager screen from a locally served file and
 * checks where it ends up. The file name comes from the phone's CPU plus the plug-in suffix, and
 * the download address base is pointed at the served bytes. After the click the download service
 * is run, and the test waits for the downloaded text, then compares the file in the app's private
 * folder byte for byte and checks it is the loaded plug-in's path.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.plugin.Globals;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Plug-in manager: download the speech plug-in, and it is loaded from the app's private folder. */
    @Test
    public void downloadSpeechPlugin() throws Exception {
        signIn("plugin@notes.example");
        // The download name is the CPU string followed by PLUGIN_LAST_NAME.
        String name = PluginManager.getPhoneCPU() + PluginManager.PLUGIN_LAST_NAME;
        byte[] plugin = "speech plug-in build 7".getBytes("UTF-8");
        // serve's return value is used as the address base, so base plus the name reaches the
        // served bytes.
        PluginManager.DOWNLOAD_PATH = serve("/plugin/" + name, plugin) + "/plugin/";
        // Plug-in resources are set up here because MainActivity is never started.
        PluginResource.getInstance().initPluginResource(RuntimeEnvironment.getApplication());   // as MainActivity does

        final PluginManagerActivity screen = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        screen.findViewById(R.id.plugin_progress).performClick();
        // The service is run with the download action after the click.
        runService(DownloadService.class, "com.weldario.mark.app.font.download");
        final TextView info = (TextView) screen.findViewById(R.id.tv_info);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.plugin_manage_downloaded).equals(info.getText().toString());
            }
        });
        File loaded = new File(screen.getDir(Globals.PRIVATE_PLUGIN_ODEX_OUTPUT_DIR_NAME, 0), name);
        assertArrayEquals(plugin, Files.readAllBytes(loaded.toPath()));
        // The loaded plug-in's path is the copy in the private folder.
        assertEquals(loaded.getAbsolutePath(), PluginResource.plugInfo.filePath);
    }
}
