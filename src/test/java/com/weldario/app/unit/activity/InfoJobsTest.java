/*
 * Checks the information screens: the about page and the pages it opens, the space list, the
 * constellation picker on the profile and the collection assistant's web page. Screens opened from
 * another screen are built from that screen's next started intent, so they get the same extras; a
 * picked result is handed back with receiveResult. Screens that load from the network are polled
 * with until before their views are read. Tests that need a user call signIn first, and stop runs
 * after each test.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** About: the version is shown; the voice declaration names the app; the terms open in the in-app browser. */
    @Test
    public void readAboutPages() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version label is V followed by the app's version name.
        assertEquals("V" + CommUtils.getAppVersionName(), about.tv_version.getText().toString());
        about.ll_voice.performClick();
        VoiceDeclareActivity declare = Robolectric.buildActivity(VoiceDeclareActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The voice declaration text contains the app's name string.
        assertTrue(declare.voice_declare.getText().toString().contains(declare.getString(R.string.app_mark)));
        about.ll_terms_of_service.performClick();
        // The terms intent carries its page address under dataUrl.
        Intent terms = shadowOf(about).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals(about.getString(R.string.title_service_terms), page.tv_title.getText().toString());
        // The browser loads exactly the address it was given and titles itself with the service
        // terms string.
        assertEquals(terms.getStringExtra("dataUrl"), shadowOf(page.webview_container).getLastLoadedUrl());
    }

    /** Space: the space granted at sign-up is listed. */
    @Test
    public void seeSpaceSize() throws Exception {
        signIn("space@notes.example");
        SpaceSizeActivity screen = Robolectric.buildActivity(SpaceSizeActivity.class).setup().get();
        final LinearLayout grants = (LinearLayout) screen.findViewById(R.id.ll_add_view);
        // Waits for exactly one grant row, the space given at sign-up.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return grants.getChildCount() == 1;
            }
        });
        assertEquals("1G", ((TextView) grants.getChildAt(0).findViewById(R.id.tv_get_size)).getText().toString());
        // That grant is 1G and shows the registration tip.
        assertEquals(View.VISIBLE, grants.getChildAt(0).findViewById(R.id.rl_tip_register_size).getVisibility());
    }

    /** Profile: pick a constellation; the profile shows it and keeps it. */
    @Test
    public void pickConstellation() throws Exception {
        // signIn returns the user, whose userid is used later to read the stored profile.
        UserInfo user = signIn("stars@notes.example");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.rl_user_constellation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        ConstellationActivity stars = Robolectric.buildActivity(ConstellationActivity.class, pick.intent).setup().get();
        // The constellation is picked by its displayed string resource.
        tap(stars, R.string.constellation_leo);
        assertTrue(stars.isFinishing());
        // The picker's result code and intent are handed back by hand, as Robolectric does not
        // deliver them between separately built activities.
        shadowOf(profile).receiveResult(pick.intent, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());
        assertEquals("Leo", ((TextView) profile.findViewById(R.id.tv_user_constellation)).getText().toString());
        profile.findViewById(R.id.iv_back).performClick();
        // The stored profile is read only after back is pressed on the profile screen.
        assertEquals("Leo", ProfileManager.getProfile(user.userid).star);
    }

    /** Collection assistant: the page opens with the user's token as its cookie. */
    @Test
    public void openCollectionAssistant() throws Exception {
        signIn("collect@notes.example");
        final CollectionAssistantActivity screen = Robolectric.buildActivity(CollectionAssistantActivity.class).setup().get();
        // Waits until the web view has loaded any URL, since the page opens only after the token
        // is at hand.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen.mWebView).getLastLoadedUrl() != null;
            }
        });
        assertEquals(screen.dataUrl, shadowOf(screen.mWebView).getLastLoadedUrl());
        assertNotNull(screen.tokenOrCookies);
        // The cookie stored for COOKIE_URL holds COOKIE_KEY paired with the same token the screen
        // keeps.
        assertTrue(CookieManager.getInstance().getCookie(CollectionAssistantActivity.COOKIE_URL)
                .contains(CollectionAssistantActivity.COOKIE_KEY + "=" + screen.tokenOrCookies));
    }
}
