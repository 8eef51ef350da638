package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.Application;

/**
 * Base class of the app's Application; AndromoApplication uses only what Application gives.
 */
public class AirBopApplication extends Application {
}
