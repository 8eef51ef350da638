// Stand-in for the ad consent SDK, which is not served: the user's consent information.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    /** Whether the user is tagged as under the age of consent; false unless set. */
    public boolean underAgeOfConsent;

    public static synchronized ConsentInformation a(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean b() {
        return underAgeOfConsent;
    }
}
