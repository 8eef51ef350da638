/*
 * Finds the package's launcher activities through the package manager and starts each one with the
 * launcher intent aimed at that class. Each screen's track list must fill before the screen is
 * torn down.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Starts the app as its launcher does: the real Application, then each launcher screen, which
 * lists its tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Host host = new Host();

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void eachLauncherScreenStartsAndListsItsTracks() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.app().getPackageName());
        List<ResolveInfo> screens = Host.app().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly two screens must answer the launcher intent; a manifest that adds or drops one
        // fails here before any screen starts.
        assertEquals(2, screens.size());
        assertNotNull(AndromoApplication.getAppContext());
        for (ResolveInfo screen : screens) {
            Intent intent = new Intent(launcher).setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            RecyclerView tracks = controller.get().findViewById(R.id.track_list);
            // Tracks can arrive after setup returns, so the test waits until the adapter holds at
            // least one item instead of asserting at once.
            host.until(() -> tracks.getAdapter().getItemCount() > 0);
            controller.pause().stop().destroy();
        }
    }
}
