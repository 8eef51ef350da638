/*
 * Holds one process-wide flag that start sets and stop clears, and isInForeground reads it; the
 * volatile field lets any thread see the latest value.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;

/**
 * Records whether the app is in the foreground.
 */
final class ForegroundTracker {
    private static volatile boolean inForeground;

    private ForegroundTracker() {
    }

    static void start() {
        inForeground = true;
    }

    static void stop(Context context) {
        inForeground = false;
    }

    static boolean isInForeground() {
        return inForeground;
    }
}
