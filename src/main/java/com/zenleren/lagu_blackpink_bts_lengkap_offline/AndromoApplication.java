/*
 * Application subclass that counts started activities and tells a static ForegroundListener when
 * that count moves between zero and one, so other code learns when the app enters or leaves the
 * foreground. onCreate registers the lifecycle callbacks, then stores the application Resources
 * and Context in static fields before calling AppInitializer and AdsBootstrap, so getAppContext
 * returns null until onCreate has run. personalConsent and consentForm are package-visible state
 * shared with the consent callbacks.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;

public class AndromoApplication extends AirBopApplication {
    private static Context appContext;
    private final String fallbackText = "null";
    /**
     * Goes up on each onActivityStarted and down on each onActivityStopped, so it is 0 while no
     * activity is between start and stop.
     */
    public int startedActivityCount = 0;

    boolean personalConsent;
    ConsentForm consentForm;
    private static Resources resources;

    public static Context getAppContext() { return appContext; }

    /**
     * Static and may be null; both callbacks check for null before calling it.
     */
    public static ForegroundListener appStateListener;

    public interface ForegroundListener {
        void onForegroundChanged(boolean appInForeground);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // required for multidex
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only the 0 to 1 step reports true; starting a second activity before the first
                // stops (1 to 2) sends nothing.
                if (startedActivityCount == 1 && appStateListener != null) {
                    appStateListener.onForegroundChanged(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Reaching 0 means the last started activity has stopped, so false is reported
                // once per trip to the background.
                if (startedActivityCount == 0 && appStateListener != null) {
                    appStateListener.onForegroundChanged(false);
                }
            }
        });

        resources = getResources();
        appContext = getApplicationContext();

        AppInitializer.initialize();

        AdsBootstrap.initialize(this);
    }

    /**
     * stop needs appContext, so this relies on onCreate having set it first.
     */
    static void notifyForegroundState(boolean isInForeground)
    {
        if(isInForeground) {
            ForegroundTracker.start();
        } else {
            ForegroundTracker.stop(appContext);
        }
    }
}
