package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.stub.apiserver.ApiServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Shared steps of the note-screen jobs: a logged-in user, and notebooks and diaries made through the screens. */
final class NoteJobs {

    /** Background tasks still running after a whole wait: not waited for again. */
    private static long longRunning;
    /**
     * Kept for the whole test so closeEditors can destroy every editor opened; emptied there.
     */
    private static final List<ActivityController<WebTemplateEditActivity>> editors =
            new ArrayList<ActivityController<WebTemplateEditActivity>>();

    private NoteJobs() {
    }

    /** Registers a user as the register screen does and makes it the app's user; returns the server to stop. */
    static ApiServer logIn() throws Exception {
        ApiServer api = ApiServer.start();
        NetManager.init(api.url());
        final UserInfo user = new UserInfo();
        user.loginname = "writer";
        // The password is sent as the MD5 of its text.
        user.password = CommUtils.md5("secret1");
        final CountDownLatch done = new CountDownLatch(1);
        UserManager.registerUser(user, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                done.countDown();
            }

            @Override
            public void onFailed(Object... msg) {
            }
        });
        // onFailed does nothing, so a refused registration shows up as this ten-second timeout.
        assertTrue("registered", done.await(10, TimeUnit.SECONDS));
        // Relies on registration having filled in user.userid.
        UserManager.getInstance().swapUser(user.userid, true);
        // covers, scripts and templates, as DataService lays them out when it starts
        ApplicationResourceManager.getInstance().loadDefaultResource();
        idle();
        return api;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    static void idle() {
        // time passes between a user's taps (CommUtils.isCheckClickTime drops taps within a second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the screens load on AsyncTaskUtils' threads and post back: wait until those are done and delivered;
        // tasks that outlast the wait (long-running ones, or ones left by an earlier test) are not waited for again
        ThreadPoolExecutor workers = asyncWorkers();
        long end = System.currentTimeMillis() + 10000;
        long inFlight;
        do {
            // The main looper keeps turning while waiting, so results the workers post are
            // delivered, and those may start more tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Submitted minus completed counts the queued and running tasks. With 12 submitted and
            // 9 done, 3 are in flight; with longRunning at 1, the loop goes on until 1 is left or
            // ten seconds pass.
            inFlight = workers.getTaskCount() - workers.getCompletedTaskCount();
        } while (inFlight > longRunning && System.currentTimeMillis() < end);
        longRunning = inFlight;
        // Delivers what the last finished tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ThreadPoolExecutor asyncWorkers() {
        try {
            // Reads AsyncTaskUtils' private static field exec by reflection. If it is renamed, or
            // is not a ThreadPoolExecutor, every idle fails with an AssertionError.
            Field exec = AsyncTaskUtils.class.getDeclaredField("exec");
            exec.setAccessible(true);
            return (ThreadPoolExecutor) exec.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates a notebook on the new-notebook screen: types the name and saves. */
    static NoteBookInfo makeNotebook(String name) {
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class,
                new Intent().putExtra("nType", "").putExtra("isNew", true)).setup().get();
        ((TextView) book.findViewById(R.id.et_notebook_name)).setText(name);
        book.findViewById(R.id.tv_diary_book_save).performClick();
        idle();
        // The first notebook with that name is returned; with duplicate names it may be an older
        // one.
        for (NoteBookInfo info : NotebookManager.getNotebookListAll()) {
            if (name.equals(info.bookname)) {
                return info;
            }
        }
        throw new AssertionError("no notebook " + name);
    }

    /** Writes a diary from the notebook's note list: the write button opens the diary theme's editor, the user
     *  types a title and a body (the page hands them over as its script does) and saves. Returns the intent of
     *  the screen that then shows the diary. */
    static Intent writeDiary(NoteBookInfo notebook, String title, String body) throws Exception {
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent().putExtra("DataInfo", notebook)).setup().get();
        idle();
        list.findViewById(R.id.multiple_actions).performClick();
        idle();
        // Taking the started intent also removes it, so later checks see only later starts.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(WebTemplateEditActivity.class.getName(), edit.getComponent().getClassName());
        return save(openEditor(edit), title, body);
    }

    /** Opens the theme editor as the system starts it from that intent. */
    static WebTemplateEditActivity openEditor(Intent edit) {
        ActivityController<WebTemplateEditActivity> editor = Robolectric.buildActivity(WebTemplateEditActivity.class, edit);
        editors.add(editor.setup());
        idle();
        return editor.get();
    }

    /** Closes the editors a test opened, as the system does once they finish: their autosave timers stop. */
    static void closeEditors() {
        for (ActivityController<WebTemplateEditActivity> editor : editors) {
            // Pause, stop and destroy, in the system's order.
            editor.pause().stop().destroy();
        }
        editors.clear();
    }

    /** Clicks save in the theme editor and answers as the page's script (cj_editor.getHTML) does. */
    static Intent save(WebTemplateEditActivity editor, String title, String body) throws Exception {
        WebView page = editor.dwv_template_view;
        pageLoaded(page);
        assertEquals(View.VISIBLE, editor.tv_note_save.getVisibility());
        editor.tv_note_save.performClick();
        // Save asks the page for its content; the reply is given next through the getHtmlJson
        // bridge.
        assertEquals("javascript:cj_editor.getHTML('sync')", shadowOf(page).getLastLoadedUrl());
        JSONObject content = new JSONObject().put("type", "text").put("attachment", true).put("value", body);
        // The description is the body with each tag turned into a space and the ends trimmed:
        // "<p>a</p><p>b</p>" gives "a  b".
        String text = body.replaceAll("<[^>]*>", " ").trim();
        callPage(page, "getHtmlJson", "getHtmlJson", new JSONObject().put("yinji_title", title)
                .put("yinji_describe", text).put("DiaryContent", content).toString());
        Intent shown = null;
        // The diary's screen may start only after several rounds of background work, so up to 50
        // idles are tried.
        for (int i = 0; i < 50 && shown == null; i++) {
            idle();
            shown = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("saved diary shown", shown);
        return shown;
    }

    /** Tells the page's client that the page has loaded, as the WebView does when it has. */
    static void pageLoaded(WebView page) {
        // The shadow WebView does not finish pages itself, so the client's onPageFinished is
        // called by hand with the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idle();
    }

    /** Calls a method of a JavascriptInterface object, as the page's script would. */
    static void callPage(WebView page, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface(name);
        assertNotNull(name, bridge);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // getMethod finds only public methods that take exactly args.length Strings. setAccessible
        // lets the call through when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /** Whether a TextView under root shows the text. */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The visible TextView under root that shows the text, or null. */
    static TextView find(View root, String text) {
        // An invisible view hides its whole subtree, visible children included. Matches are
        // substrings, and the first one in depth-first order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
