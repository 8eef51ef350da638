// Stand-in for the ad consent SDK, which is not served: the consent dialog's OnShowListener.
package com.google.ads.consent;

import android.content.DialogInterface;

public final class ConsentForm$3 implements DialogInterface.OnShowListener {
    final ConsentForm form;

    public ConsentForm$3(ConsentForm form) {
        this.form = form;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // the plain dialog of this stand-in needs nothing more once shown
    }
}
