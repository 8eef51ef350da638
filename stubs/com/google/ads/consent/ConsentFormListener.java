// Stand-in for the ad consent SDK, which is not served: what the form tells its listener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form has loaded. */
    public abstract void a();

    /** The user closed the form with this choice. */
    public abstract void a(ConsentStatus status);

    /** The form could not be shown. */
    public abstract void b();
}
