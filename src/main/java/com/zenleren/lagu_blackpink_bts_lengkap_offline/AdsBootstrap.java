package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import com.google.ads.consent.ConsentForm;

/**
 * Starts the ad consent form when the app starts.
 */
final class AdsBootstrap {
    private AdsBootstrap() {
    }

    /**
     * Creates the application's consent form, with ConsentFormCallbacks as its listener, and loads
     * it; once loaded, ConsentFormCallbacks.a() shows it.
     */
    static void initialize(AndromoApplication application) {
        application.consentForm = new ConsentForm(application, new ConsentFormCallbacks(application));
        application.consentForm.load();
    }
}
