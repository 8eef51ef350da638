// Stand-in for the ad consent SDK, which is not served: the statuses the app reads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
