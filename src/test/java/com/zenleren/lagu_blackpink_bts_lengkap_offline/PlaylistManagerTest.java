/*
 * Runs the three playlist manager services through the same checks. Manager holds what differs
 * between them: the class, the action and extra prefixes, the playlist getter and setter, the
 * load-intent factory, the status reader and four resource arrays. Each Manager has its own Host
 * registered for that prefix's five broadcasts. expandsSavesAndLoads EXPANDs the arrays into a
 * playlist, saves it, clears the playlist and LOADs it back. The other test walks every manager
 * through missing, empty-name, unreadable, stale and cancelled loads, and stopHosts stops all
 * three hosts after each test.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The three PlaylistManager services, each started by its own intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /** What differs between the three managers: their names. */
    private static final class Manager {
        final Class<?> type;
        final String prefix;
        final String extra;
        final Supplier<Playlist> playlist;
        final Consumer<Playlist> setPlaylist;
        final BiFunction<Context, String, Intent> loadIntent;
        final Function<ContextWrapper, PlaylistStatus> status;
        final int[] arrays;
        final Host host;

        Manager(Class<?> type, String prefix, String extra, Supplier<Playlist> playlist, Consumer<Playlist> setPlaylist,
                BiFunction<Context, String, Intent> loadIntent, Function<ContextWrapper, PlaylistStatus> status, int... arrays) {
            this.type = type;
            this.prefix = prefix;
            // Extra keys are this prefix plus the key name, such as FILENAME or STATUS.
            this.extra = extra + "PlaylistManager.extra.";
            this.playlist = playlist;
            this.setPlaylist = setPlaylist;
            this.loadIntent = loadIntent;
            this.status = status;
            this.arrays = arrays;
            // Built per Manager, so each test instance registers three receivers; stopHosts
            // unregisters them.
            host = new Host(prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED",
                    prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED", prefix + "broadcast.ERROR");
        }

        Intent intent(String action, String filename) {
            // Addressed explicitly to the service class; the filename extra may be null, as the
            // CANCEL intent passes.
            return new Intent(prefix + "action." + action, null, Host.app(), type).putExtra(extra + "FILENAME", filename);
        }

        Intent await(String broadcast) {
            Intent intent = host.await(prefix + "broadcast." + broadcast);
            // Clears every recorded broadcast, so a later await of the same action needs a new
            // broadcast.
            host.broadcasts.clear();
            return intent;
        }

        PlaylistStatus status() {
            return status.apply(Host.app());
        }

        String[] titles() {
            String[] titles = new String[playlist.get().tracks.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = playlist.get().tracks.get(i).title;
            }
            return titles;
        }

        /** EXPANDs a new playlist from the arrays and saves it to the file. */
        void expandAndSave(String filename) {
            // A fresh playlist with id "songs" before EXPAND; the load check later expects that id
            // back from the file.
            setPlaylist.accept(new Playlist("songs"));
            // The arrays must be in this order: files, titles, descriptions, types.
            host.startService(intent("EXPAND", filename).putExtra(extra + "FILES_RES_ID", arrays[0])
                    .putExtra(extra + "TITLES_RES_ID", arrays[1]).putExtra(extra + "DESCRIPTIONS_RES_ID", arrays[2])
                    .putExtra(extra + "TRACK_TYPES_RES_ID", arrays[3]).putExtra(extra + "SAVE_AFTER_EXPANDING", true));
            // This host.await does not clear; the await of PLAYLIST_SAVED that follows clears both
            // records.
            host.await(prefix + "broadcast.PLAYLIST_EXPANDED");
            await("PLAYLIST_SAVED");
        }
    }

    /**
     * The 1593748953 and 1593757989 managers both expand these same arrays.
     */
    private static final int[] ARRAYS_7D77 = {R.array.audioplayer_1593757989_7d77ab424b_files,
            R.array.audioplayer_1593757989_7d77ab424b_titles, R.array.audioplayer_1593757989_7d77ab424b_descriptions,
            R.array.audioplayer_1593757989_7d77ab424b_types};

    private final Manager e530 = new Manager(Audioplayer_1593748953_e530bde39f_PlaylistManager.class,
            Audioplayer_1593748953_e530bde39f_PlaylistManager.getActionPrefix(), "com.example.lagu_blackpink_bts_lengkap_offline.",
            Audioplayer_1593748953_e530bde39f_PlaylistManager::getPlaylist, Audioplayer_1593748953_e530bde39f_PlaylistManager::setPlaylist,
            Audioplayer_1593748953_e530bde39f_PlaylistManager::createLoadIntent, Audioplayer_1593748953_e530bde39f_PlaylistManager::readStatus,
            ARRAYS_7D77);
    private final Manager d77 = new Manager(Audioplayer_1593757989_7d77ab424b_PlaylistManager.class,
            Audioplayer_1593757989_7d77ab424b_PlaylistManager.actionPrefix(), "com.sampledev.lagu_blackpink_bts_lengkap_offline.",
            Audioplayer_1593757989_7d77ab424b_PlaylistManager::getCurrentPlaylist, Audioplayer_1593757989_7d77ab424b_PlaylistManager::setCurrentPlaylist,
            Audioplayer_1593757989_7d77ab424b_PlaylistManager::createLoadIntent, Audioplayer_1593757989_7d77ab424b_PlaylistManager::getStatus,
            ARRAYS_7D77);
    private final Manager f914 = new Manager(Audioplayer_1593769830_6914dfaf78_PlaylistManager.class,
            Audioplayer_1593769830_6914dfaf78_PlaylistManager.getActionPrefix(), "com.samplepub.lagu_blackpink_bts_lengkap_offline.",
            Audioplayer_1593769830_6914dfaf78_PlaylistManager::getSharedPlaylist, Audioplayer_1593769830_6914dfaf78_PlaylistManager::setSharedPlaylist,
            Audioplayer_1593769830_6914dfaf78_PlaylistManager::createLoadIntent, Audioplayer_1593769830_6914dfaf78_PlaylistManager::readStatus,
            R.array.audioplayer_1593769830_6914dfaf78_files, R.array.audioplayer_1593769830_6914dfaf78_titles,
            R.array.audioplayer_1593769830_6914dfaf78_descriptions, R.array.audioplayer_1593769830_6914dfaf78_types);

    @After
    public void stopHosts() {
        e530.host.stop();
        d77.host.stop();
        f914.host.stop();
    }

    private void expandsSavesAndLoads(Manager manager) {
        manager.expandAndSave("songs.playlist");
        // The manager's playlist must be the same instance as AudioService.playlist, not a copy.
        assertSame(manager.playlist.get(), AudioService.playlist);
        String[] titles = Host.app().getResources().getStringArray(manager.arrays[1]);
        assertArrayEquals(titles, manager.titles());
        assertEquals(Host.app().getResources().getStringArray(manager.arrays[0])[0], manager.playlist.get().tracks.get(0).file);

        // Clearing the playlist first means the titles checked after LOAD can only have come from
        // the file.
        manager.setPlaylist.accept(null);
        manager.host.startService(manager.loadIntent.apply(Host.app(), "songs.playlist"));
        manager.await("PLAYLIST_LOADED");
        assertArrayEquals(titles, manager.titles());
        assertEquals("songs", manager.playlist.get().id);
        // A load that succeeds leaves the status FRESH.
        assertEquals(PlaylistStatus.FRESH, manager.status());
    }

    @Test
    public void manager1593748953ExpandsSavesAndLoads() {
        expandsSavesAndLoads(e530);
    }

    @Test
    public void manager1593757989ExpandsSavesAndLoads() {
        expandsSavesAndLoads(d77);
    }

    @Test
    public void manager1593769830ExpandsSavesAndLoads() {
        expandsSavesAndLoads(f914);
    }

    @Test
    public void missingEmptyUnreadableStaleAndCancelledLoadsAreReported() throws Exception {
        // Text that is not a playlist, for the unreadable case.
        try (OutputStream out = Host.app().openFileOutput("unreadable.playlist", Context.MODE_PRIVATE)) {
            out.write("no playlist".getBytes(StandardCharsets.UTF_8));
        }
        for (Manager manager : new Manager[] {e530, d77, f914}) {
            manager.host.startService(manager.loadIntent.apply(Host.app(), "missing.playlist"));
            assertEquals("NOT_FOUND", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(manager.extra + "STATUS"));
            assertEquals(PlaylistStatus.NOT_FOUND, manager.status());

            // An empty filename is reported through ERROR, not PLAYLIST_NOT_LOADED, though the
            // status is still ERROR_LOADING.
            manager.host.startService(manager.loadIntent.apply(Host.app(), ""));
            assertEquals("ERROR_LOADING", manager.await("ERROR").getStringExtra(manager.extra + "STATUS"));

            manager.host.startService(manager.loadIntent.apply(Host.app(), "unreadable.playlist"));
            assertEquals("ERROR_LOADING", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(manager.extra + "STATUS"));
            assertEquals(PlaylistStatus.ERROR_LOADING, manager.status());

            manager.expandAndSave("stale.playlist");
            // Waits 5 ms so the saved file is older than the 1 ms MAX_AGE; for example, saved at t
            // and loaded at t+5, its age of 5 ms is more than 1 ms, so the load is STALE.
            Host.sleep(5);
            Service service = manager.host.startService(manager.intent("LOAD", "stale.playlist")
                    .putExtra(manager.extra + "MAX_AGE_MILLISECS", 1L));
            assertEquals("STALE", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(manager.extra + "STATUS"));
            assertEquals(PlaylistStatus.STALE, manager.status());

            // a LOAD that reaches the manager after a CANCEL and before the manager is destroyed
            service.onStartCommand(manager.intent("CANCEL", null), 0, 100);
            service.onStartCommand(manager.loadIntent.apply(Host.app(), "stale.playlist"), 0, 101);
            assertEquals("CANCELLED_LOADING", manager.await("ERROR").getStringExtra(manager.extra + "STATUS"));
            assertEquals(PlaylistStatus.CANCELLED_LOADING, manager.status());
        }
    }
}
