/*
 * Runs a share-to-collect flow under Robolectric: a local HTTP server serves one HTML page, and a
 * plain-text share intent carrying its URL is resolved to and launched in WebViewActivity. The
 * test waits for the add-success toast, pulls data for the signed-up user, and waits until the
 * notebook "1010_1470585600008" counts one item. It then opens that notebook's note list and
 * checks that the page title is shown. The server is created and started before each test, and it
 * is stopped together with the hosts afterwards.
 */
package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldario.app.note.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.service.ServiceHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CollectJobTest {

    private ServiceHosts hosts;
    private HttpServer site;

    @Before
    public void start() throws Exception {
        hosts = new ServiceHosts();
        // Port 0 lets the system choose a free loopback port, which the test reads back through
        // getAddress().getPort(); backlog 0 takes the system default.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/tides", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = ("<html><head><title>Tide tables</title></head>"
                        + "<body><p>High water at noon.</p></body></html>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                // The known length sends a fixed Content-Length, and closing the body stream
                // completes the exchange.
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        site.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        site.stop(0);
        hosts.stop();
    }

    /** Share a web link into the app: it is collected, and after a pull the article is in the collect notebook. */
    @Test
    public void sharedLinkEndsUpInCollections() throws Exception {
        hosts.signUp("reader", "secret");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "Worth a read: http://127.0.0.1:" + site.getAddress().getPort() + "/tides");
        // Checks that the manifest routes a plain-text SEND to WebViewActivity before the test
        // builds that activity directly.
        ResolveInfo app = hosts.app.getPackageManager().resolveActivity(share, 0);
        assertEquals(WebViewActivity.class.getName(), app.activityInfo.name);
        Robolectric.buildActivity(WebViewActivity.class, share).setup();
        final String added = hosts.app.getString(R.string.add_success);
        // The toast is the signal that collecting the link has finished, since the work does not
        // complete inside setup().
        ServiceHosts.until(() -> added.equals(ShadowToast.getTextOfLatestToast()));

        hosts.dataService.doPullData(hosts.user.userid);
        ServiceHosts.until(() -> DataManager.getDataCountByNotebookId("1010_1470585600008") == 1);
        NoteBookInfo collect = NotebookManager.getNoteBookInfo("1010_1470585600008");
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", collect)).setup().get();
        // Lets the list's background load finish and post its rows before the view tree is
        // searched.
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(NoteJobs.content(list), "Tide tables"));
    }
}
