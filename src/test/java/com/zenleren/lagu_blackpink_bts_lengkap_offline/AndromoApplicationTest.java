/*
 * Exercises the app's real Application under Robolectric, covering foreground tracking as a screen
 * starts and stops and the consent dialog setting personalConsent. The consent tests take the
 * dialog the app showed at startup as the latest one ShadowDialog saw, and they reach straight
 * into consentForm's fields.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.ads.consent.ConsentForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * App start and ad consent, through the real AndromoApplication named in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AndromoApplicationTest {
    private final AndromoApplication application = (AndromoApplication) RuntimeEnvironment.getApplication();

    @Test
    public void foregroundFollowsTheStartedScreens() {
        Host host = new Host();
        ActivityController<Audioplayer_1593757989_7d77ab424b> screen =
                Robolectric.buildActivity(Audioplayer_1593757989_7d77ab424b.class).setup();
        // Setup has started the screen, so the flag must be set; pausing and stopping it must
        // clear the flag again.
        assertTrue(ForegroundTracker.isInForeground());
        assertSame(application, AndromoApplication.getAppContext());
        screen.pause().stop();
        assertFalse(ForegroundTracker.isInForeground());
        screen.destroy();
        host.stop();
    }

    @Test
    public void theConsentChoiceSetsPersonalConsent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(application.consentForm.dialog, dialog);
        assertTrue(dialog.isShowing());
        // In Android's standard ids, button1 is the dialog's positive button and button2 its
        // negative. The positive choice turns consent on and closes the dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(application.personalConsent);
        assertFalse(dialog.isShowing());

        AdsBootstrap.initialize(application);
        // The second choice is negative this time and must turn consent back off after it was
        // turned on above.
        application.consentForm.dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(application.personalConsent);
    }

    @Test
    public void aFormThatIsNotLoadedTurnsPersonalConsentOff() {
        application.personalConsent = true;
        application.consentForm.loadState = ConsentForm.LoadState.NOT_LOADED;
        // With the form marked NOT_LOADED, the call must leave personalConsent false even though
        // it started true.
        application.consentForm.listener.a();
        assertFalse(application.personalConsent);
    }
}
