package com.weldario.mark.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of mark.common that every screen and DAO rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Before
    public void init() {
        // Gives CommUtils the application before any test uses it.
        CommUtils.initUitls(RuntimeEnvironment.getApplication());
    }

    static class TagCounter extends BaseDao {
        TagCounter() {
            // A database under its own name, apart from the app's.
            baseDbHelper = new MarkDBHelper(RuntimeEnvironment.getApplication(), "rules_test");
        }

        int count() {
            open();
            Cursor c = database.rawQuery("select count(*) from " + MarkDBHelper.TB_TAG, null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            close();
            return n;
        }

        int insertThenCount() {
            open();
            database.execSQL("insert into " + MarkDBHelper.TB_TAG + " (tag_name, tag_count) values ('trip', 1)");
            // count opens and closes by itself. The second insert below needs the database to stay
            // open after that.
            int n = count();
            database.execSQL("insert into " + MarkDBHelper.TB_TAG + " (tag_name, tag_count) values ('work', 1)");
            close();
            return n;
        }
    }

    /** A DAO method that calls another DAO method keeps the database open until the outer one closes it. */
    @Test
    public void nestedDaoCallsShareOneOpenDatabase() {
        TagCounter dao = new TagCounter();
        // 1 shows that count saw only the first insert; 2 afterwards shows that the second insert
        // still ran on the open database.
        assertEquals(1, dao.insertThenCount());
        assertEquals(2, dao.count());
    }

    /** The editors change the clipboard's line breaks once: a second check leaves the text as it is. */
    @Test
    public void clipboardLineBreaksAreChangedOnce() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText(null, "a\nb"));
        CommUtils.checkHtmlTagContent();
        CommUtils.checkHtmlTagContent();
        // One pass turns \n into \r\n and appends a space; the second pass leaves the text
        // unchanged.
        assertEquals("a\r\nb ", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A second tap within a second is ignored; after the interval it counts again. */
    @Test
    public void doubleTapIsIgnored() {
        assertTrue(CommUtils.isCheckClickTime());
        assertFalse(CommUtils.isCheckClickTime());
        // Moves the looper clock by 1 s. The check must read this clock, since no real time
        // passes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(CommUtils.isCheckClickTime());
    }

}
