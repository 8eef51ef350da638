package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Display facts that ColumnGridLayoutManager sizes its columns by.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The display's width in pixels as held in portrait, that is its smaller side.
     */
    static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The span count follows the list's width only in landscape.
     */
    static boolean shouldAdjustSpanCount(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
