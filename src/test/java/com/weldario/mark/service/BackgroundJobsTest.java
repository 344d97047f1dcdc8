package com.weldario.mark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.TagManager;
import com.weldario.mark.service.manager.UserManager;
import com.weldario.mark.service.worker.RemindWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/** The jobs of the background services: sync, pull, reminders and export, with DataService started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private ServiceHosts hosts;

    @Before
    public void start() throws Exception {
        hosts = new ServiceHosts();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** A logged-in user's new note is pushed by doSyncData and lands as a mail in that user's mailbox. */
    @Test
    public void newNoteIsPushedToTheUsersMailbox() throws Exception {
        hosts.signUp("alice", "secret");
        final String id = hosts.writeNote("<p>walked to the lake</p>");

        ServiceHosts.until(() -> hosts.mailOf(id) != null);
        MimeMessage mail = hosts.mailOf(id);
        assertEquals(hosts.user.email, mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertTrue(GreenMailUtil.getWholeMessage(mail).contains("<p>walked to the lake</p>"));
    }

    /** On a fresh database (the app installed anew, the user logs in again) doPullData brings the note back. */
    @Test
    public void pullBringsNotesBackToAFreshDatabase() throws Exception {
        hosts.signUp("bob", "secret");
        final String id = hosts.writeNote("<p>first snow</p>");
        ServiceHosts.until(() -> hosts.mailOf(id) != null);

        hosts.app.deleteDatabase("mark_" + hosts.user.userid + ".db");
        hosts.logIn("bob", "secret");
        assertNull(NoteManager.getNoteDataInfoById(id));

        hosts.dataService.doPullData(hosts.user.userid);
        ServiceHosts.until(() -> NoteManager.getNoteDataInfoById(id) != null);
        assertEquals("<p>first snow</p>", NoteManager.getNoteDataInfoById(id).dataContent);
    }

    /** A pulled note whose tags were all taken off elsewhere keeps no tag of its old version. */
    @Test
    public void pulledNoteWithoutTagsLosesItsOldTags() throws Exception {
        hosts.signUp("dave", "secret");
        DBManager db = UserManager.getInstance().getUserInstance(hosts.user.userid).dbManager;
        DbDataInfo row = new DbDataInfo();
        row.dataId = "1001_" + System.currentTimeMillis();
        row.tags = "[\"lake\"]";
        TagManager.addDataTag(db, row);
        assertEquals(1, db.getDataTagDAO(hosts.user.userid).findAllDataTag().size());
        row.tags = "";
        TagManager.addDataTag(db, row);
        assertTrue(db.getDataTagDAO(hosts.user.userid).findAllDataTag().isEmpty());
    }

    /** A yearly reminder set years ago next goes off within the coming year. */
    @Test
    public void yearlyReminderNextGoesOffWithinAYear() {
        RemindInfo yearly = new RemindInfo();
        yearly.remindFrequency = 4;
        Calendar set = Calendar.getInstance();
        set.add(Calendar.YEAR, -2);
        set.add(Calendar.DAY_OF_MONTH, -1);
        yearly.remindTime = set.getTimeInMillis();
        RemindWorker.calculateNextRemindTime(yearly);
        long now = System.currentTimeMillis();
        assertTrue(yearly.nextRemindTime > now);
        assertTrue(yearly.nextRemindTime < now + TimeUnit.DAYS.toMillis(366));
    }

    /** A reminder due on a note is found by RemindService's periodic check, which sets it off at its time. */
    @Test
    public void periodicCheckSetsOffAReminderAtItsTime() throws Exception {
        hosts.signUp("carol", "secret");
        long due = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        String id = "1002_" + System.currentTimeMillis();
        // a reminder as the pull stores it, after its alarm went away (the phone restarted)
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = id;
        note.dataCategory = "1002";
        note.dataContent = "<p>call the plumber</p>";
        note.remindInfo.remindTime = due;
        note.remindInfo.nextRemindTime = due;
        DbDataInfo row = new DbDataInfo();
        note.initDbDataInfo(row);
        DBManager db = UserManager.getInstance().getUserInstance(hosts.user.userid).dbManager;
        db.getDataDAO(hosts.user.userid).addData(row);
        db.getRemindDAO(hosts.user.userid).addData(row);
        AlarmManager alarms = (AlarmManager) hosts.app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());

        shadowOf(alarms).fireAlarm(alarm);      // the phone at that time
        shadowOf(Looper.getMainLooper()).idle();
        hosts.remindService.withIntent(nextStarted("com.weldario.mark.app.REMINDER_ALARM")).startCommand(0, 1);
        Vibrator vibrator = (Vibrator) hosts.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        Intent shown = shadowOf(hosts.app).getNextStartedActivity();
        assertEquals("com.weldario.mark.app.REMINDER_INFO", shown.getAction());
        assertEquals(NoteViewFragmentActivity.class.getName(),
                hosts.app.getPackageManager().resolveActivity(shown, 0).activityInfo.name);
        NoteViewFragmentActivity screen = Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get();
        assertEquals(id, screen.mDataInfo.dataId);
    }

    /** The next service the app started with that action (others, like REMINDER_STOP at login, are passed over). */
    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(hosts.app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
