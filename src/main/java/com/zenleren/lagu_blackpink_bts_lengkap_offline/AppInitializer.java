package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * Start-up wiring that AndromoApplication.onCreate runs.
 */
final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * Joins the foreground reporting: every foreground change of the app reaches
     * AndromoApplication.notifyForegroundState.
     */
    static void initialize() {
        AndromoApplication.appStateListener = AndromoApplication::notifyForegroundState;
    }
}
