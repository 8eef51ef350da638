/*
 * Listener that links the consent form to AndromoApplication. a() shows the application's stored
 * consentForm, a(ConsentStatus) records whether the chosen status is PERSONALIZED, and b() clears
 * personalConsent. a() reads application.consentForm, so that field must be set before it runs.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

final class ConsentFormCallbacks
extends ConsentFormListener {
    final AndromoApplication application;

    ConsentFormCallbacks(AndromoApplication application) {
        this.application = application;
    }

    @Override
    public final void a() {
        // Shows the loaded form full screen; otherwise reports back through the listener's b()
        ConsentForm form = this.application.consentForm;
        if (form.loadState != ConsentForm.LoadState.LOADED) {
            form.listener.b();
            return;
        }
        // When this check is true, the form is not shown and the listener's b() runs, as in the
        // unloaded case.
        if (ConsentInformation.a(form.context).b()) {
            form.listener.b();
            return;
        }
        // The transparent drawable removes the dialog's own background.
        form.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        form.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        form.dialog.setOnShowListener(new ConsentForm$3(form));
        form.dialog.show();
        // show() may still leave the dialog hidden, and that case also ends in the listener's b().
        if (!form.dialog.isShowing()) {
            form.listener.b();
        }
    }

    @Override
    public final void a(ConsentStatus p_status) {
        if (p_status.equals(ConsentStatus.PERSONALIZED)) {
            this.application.personalConsent = true;
            return;
        }
        // Every status other than PERSONALIZED lands here and sets personalConsent to false.
        this.application.personalConsent = false;
    }

    @Override
    public final void b() {
        // Only resets consent; nothing is shown or retried.
        this.application.personalConsent = false;
    }
}
