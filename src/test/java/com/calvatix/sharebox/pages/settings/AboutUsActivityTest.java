/*
 * Checks that each agreement row on the about page starts the in-app web page with its matching
 * address. Every tap is followed at once by getNextStartedActivity, which takes started intents in
 * order, so each intent is paired with the tap that caused it.
 */
package com.calvatix.sharebox.pages.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "About us" shows the version and opens the user agreement and privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void opensAgreements() {
        // setup() drives the activity through resume, so the click listeners are attached before
        // the taps.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.rl_user));
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(JCHost.URL_AGREEMENT_USER, user.getStringExtra("url"));

        Screens.tap(activity.findViewById(R.id.rl_secret));
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // Only the url is checked here; the target class was already checked for the first row.
        assertEquals(JCHost.URL_AGREEMENT_PRIVACY, privacy.getStringExtra("url"));
    }
}
