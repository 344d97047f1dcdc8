/*
 * Robolectric tests that start the app from its launcher intent, let SplashActivity run on the
 * idled main looper and check which activity it opens next. Each test starts the stub ApiServer
 * through TestAccounts, and the @After method signs out of that server whenever one was started.
 * Two tests then build MainActivity from the splash screen's next intent, after bindRealServices
 * registers DataService and RemindService binders, and check its tabs or its write shortcut. The
 * guest test first resets the cached user managers and starts DataService itself, to look like a
 * fresh process. Network replies arrive off the main thread, so steps wait with TestApp.waitFor
 * and then idle the main looper before checking views.
 */
package com.weldario.app.diarymmrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import com.weldario.app.diarymmrj.activity.MainActivity;
import com.weldario.app.diarymmrj.activity.SplashActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.unit.TestApp;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TestAccounts;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.mark.service.RemindService;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app starts as Android starts it: from the launcher intent into SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Stub server of the running test; stays null if a test fails before starting it, and then
     * nothing is signed out.
     */
    private ApiServer api;

    @After
    public void signOut() {
        if (api != null) {
            TestAccounts.signOut(api);
        }
    }

    /** Robolectric creates no service on bind: run the real services, as Android would for the home screen. */
    private static void bindRealServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent(app, DataService.class);
        // The binder from a created service is registered for the intent, so a later bindService
        // call with that intent receives it; this must happen before MainActivity is built.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(data, data.getComponent(),
                Robolectric.buildService(DataService.class, data).create().get().onBind(data));
        Intent remind = new Intent(app, RemindService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remind, remind.getComponent(),
                Robolectric.buildService(RemindService.class, remind).create().get().onBind(remind));
    }

    private static Intent startFromLauncher() {
        // Resolved by package name, the same intent a launcher icon sends.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.weldario.app.diarymmrj");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Ten seconds of simulated time let the splash screen's delayed work run before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Only the intent is returned; the caller builds the activity itself when it needs one.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        System.out.println("Yinji started from its launcher intent and landed on " + target.activityInfo.name);
        return next;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted before the test reads or types anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; partial matches
     * do not count.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A first start on a phone that gives no IMEI lands on the home screen as the phone's guest; the guest writes a
     * diary, then signs up on the register screen while DataService runs as AppApplication starts it: the new account
     * is the app's user and the diary is its own.
     */
    @Test
    public void firstStartAsGuestThenSignUpKeepsTheDiary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field fresh = UserManager.class.getDeclaredField("_um");     // a new process: no user read yet
        fresh.setAccessible(true);
        fresh.set(null, null);
        com.weldario.mark.service.manager.UserManager._p = null;
        Intent started = shadowOf(app).getNextStartedService();     // AppApplication.initDataService
        // onCreate then onStartCommand with start id 1, the same as a started service, before any
        // screen opens.
        Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);
        api = TestAccounts.startApi();

        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // Before signing up, the app's user is the device user rather than a logged-in account.
        assertTrue(UserManager.getInstance().isDidUser());
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Guest day";
        note.dataContent = "<p>written before signing up</p>";
        // The id is kept to look the note up again once the account exists.
        String dataId = NoteManager.addNoteData(note);

        final LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        click(register, R.id.tv_register_or_login);
        ((TextView) register.findViewById(R.id.et_user_phone)).setText("13800000002");
        click(register, R.id.rl_send_code);
        // The code is read back from the stub server, so the test waits until the server has
        // stored one for this number.
        TestApp.waitFor(() -> api.smsCode("13800000002") != null);
        Thread.sleep(500);     // the screen hears the server's answer just after the code is stored
        // Idling runs the register screen's handling of the server's reply before the fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) register.findViewById(R.id.et_verify_code)).setText(api.smsCode("13800000002"));
        ((TextView) register.findViewById(R.id.et_set_pwd)).setText("secret12");
        click(register, R.id.tv_register);
        // The register screen finishes itself after a successful sign-up, which is what this waits
        // for.
        TestApp.waitFor(register::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("13800000002", UserManager.getInstance().getUserInfo().loginname);
        // The note written as the device user is still found under the same id and title after the
        // sign-up.
        assertEquals("Guest day", ((NoteDataInfo) DataManager.getDataInfoById(dataId)).dataTitle);
    }

    /** A start with a logged-in user lands on the home screen: its tabs show the user's notes and notebooks. */
    @Test
    public void loggedInStartShowsNotesAndNotebooksInItsTabs() throws Exception {
        api = TestAccounts.startApi();
        // The account is created through the stub server directly, without the register screen.
        TestAccounts.signUp(api, "13800000001", "secret1");
        NoteBookInfo book = new NoteBookInfo();
        book.bookname = "Travel";
        NotebookManager.addNotebook(book);
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Day one";
        note.dataContent = "<p>we left at dawn</p>";
        note.notebookId = book.bookId;
        // The new note's id goes into a one-element list for addToShortcutBatch.
        NoteManager.addToShortcutBatch(new ArrayList<String>(Arrays.asList(NoteManager.addNoteData(note))));

        Intent next = startFromLauncher();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        // Bound only after the splash screen has run and just before MainActivity, which binds
        // them while it starts.
        bindRealServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Three simulated seconds let the tabs load their lists before their text is searched.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(showsText(main.getWindow().getDecorView(), "Day one"));

        // The indicator's first child holds the tab views; clicking the second selects page 1, the
        // notebook tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(showsText(main.getWindow().getDecorView(), "Travel"));
    }

    /** The write button held down on the home screen, the dialog's OK: the launcher's shortcut opens the theme editor
     *  on the classic diary. */
    @Test
    public void writeShortcutOpensThemeEditor() throws Exception {
        api = TestAccounts.startApi();
        TestAccounts.signUp(api, "13800000003", "secret1");
        // A published theme record; the editor's base URL below is checked against its two values
        // as path segments.
        JsonObject diary = new JsonObject();
        diary.addProperty("theme_id", "DiaryTheme");
        diary.addProperty("letter_paper", "DiaryOne");
        api.publish("theme", diary);
        Intent next = startFromLauncher();
        bindRealServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // A long press on the write button shows a MaterialDialog; waitFor covers it appearing on
        // a later pass of the looper.
        main.findViewById(R.id.multiple_actions).performLongClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The positive button is found by its DialogAction.POSITIVE tag.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(DialogAction.POSITIVE).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut is taken from the last broadcast the application sent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebTemplateEditActivity.class.getName(),
                main.getPackageManager().resolveActivity(target, 0).activityInfo.name);
        ActivityController<WebTemplateEditActivity> editor = Robolectric.buildActivity(WebTemplateEditActivity.class,
                target).setup();
        // The template view loads its page asynchronously; the test waits until a base URL has
        // been recorded.
        TestApp.waitFor(() -> shadowOf(editor.get().dwv_template_view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(editor.get().dwv_template_view).getLastLoadDataWithBaseURL().baseUrl
                .endsWith("/DiaryTheme/DiaryOne/"));
        // Runs the editor down through its lifecycle so it does not outlive this test.
        editor.pause().stop().destroy();
    }
}
