/*
 * Drives AudioCacheService, its updater service and AudioCacheMap against a local TrackServer,
 * covering downloads, cancels, errors, deletes, and saving and loading cache files. Each test
 * sends intents whose actions and extras are built from the fixed prefixes below, then awaits the
 * matching broadcast. A fresh server is made before each test and closed with the host after it.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Actions, broadcasts and extras share these prefixes, and a suffix such as DOWNLOAD or
     * FROM_URI completes each name. They must match the services' strings exactly.
     */
    private static final String ACTION = "com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.";
    private static final String BROADCAST = "com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.";
    private static final String EXTRA = "com.songdev.lagu_blackpink_bts_lengkap_offline.extra.";
    private static final String DOWNLOADER_CANCELLED = "com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.CANCELLED";
    private static final String DOWNLOADER_ERROR = "com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.ERROR";
    /**
     * These are the broadcast names this host is given; every await below uses one of them.
     */
    private final Host host = new Host(BROADCAST + "DOWNLOADED", BROADCAST + "ALREADY_IN_CACHE", BROADCAST + "DELETED",
            BROADCAST + "SAVED", BROADCAST + "LOADED", BROADCAST + "ERROR",
            "com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.LOADED",
            "com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.SAVED", DOWNLOADER_CANCELLED, DOWNLOADER_ERROR);
    private TrackServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackServer();
    }

    @After
    public void stop() {
        host.stop();
        server.close();
    }

    /**
     * Builds an explicit intent for AudioCacheService with one string extra. For example,
     * send("DELETE", "FROM_URI", uri) gives action ACTION + DELETE, with extra EXTRA + FROM_URI
     * set to uri.
     */
    private AudioCacheService send(String action, String extra, String value) {
        return host.startService(new Intent(ACTION + action, null, Host.app(), AudioCacheService.class)
                .putExtra(EXTRA + extra, value));
    }

    private AudioCacheService download(String uri) {
        AudioCacheService cache = send("DOWNLOAD", "FROM_URI", uri);
        // Only a DOWNLOADED broadcast that carries this uri in FROM_URI ends the wait; one for
        // another track does not.
        host.await(BROADCAST + "DOWNLOADED", intent -> uri.equals(intent.getStringExtra(EXTRA + "FROM_URI")));
        return cache;
    }

    @Test
    public void downloadsATrackIntoTheCacheAndDeletesIt() throws Exception {
        String uri = server.url("/song.mp3");
        AudioCacheService cache = download(uri);
        File file = new File(cache.getFilePath(uri));
        assertEquals(cache.getCachePath(), file.getParent());
        assertTrue(file.getName().endsWith(".mp3"));
        assertArrayEquals(TrackServer.SONG, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getItem(uri).status);
        assertTrue(cache.isCached(uri));
        assertEquals(file.getPath(), cache.getDownloadPath(uri));

        // A second request for a cached uri must answer ALREADY_IN_CACHE, with the existing file
        // path in TO_PATH.
        send("DOWNLOAD", "FROM_URI", uri);
        assertEquals(file.getPath(), host.await(BROADCAST + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        // nothing is downloaded, so no download notification stays up
        assertFalse(cache.download(""));
        assertTrue(shadowOf(cache).isForegroundStopped());

        send("DELETE", "FROM_URI", uri);
        host.await(BROADCAST + "DELETED");
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        // After the delete, getDownloadPath hands back the uri itself rather than a file path.
        assertEquals(uri, cache.getDownloadPath(uri));
    }

    @Test
    public void aFailedDownloadIsAnError() {
        String uri = server.url("/missing.mp3");
        AudioCacheService cache = send("DOWNLOAD", "FROM_URI", uri);
        Intent error = host.await(BROADCAST + "ERROR");
        // The status code 404 must reach the error message, and the failing uri comes back in
        // FILE.
        assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
        assertEquals(CacheItem.CacheStatus.ERROR, cache.getItem(uri).status);
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void aDownloadCancelledPartWayIsDownloadedWholeWhenAskedAgain() throws Exception {
        // The test awaits server.reached, cancels, and only then counts down server.release, so
        // the cancel is always issued while the transfer is still held.
        String uri = server.url("/slow.mp3");
        AudioCacheService cache = send("DOWNLOAD", "FROM_URI", uri);
        host.runServices();
        assertTrue(server.reached.await(10, TimeUnit.SECONDS));
        cache.cancelDownload(uri);
        host.runServices();
        server.release.countDown();
        // the cancel is heard at once, and again when the transfer stops
        host.until(() -> host.actions().stream().filter(DOWNLOADER_CANCELLED::equals).count() == 2);
        assertEquals(CacheItem.CacheStatus.CANCELLED, cache.getItem(uri).status);
        // The cancelled download leaves no partial file at the cache path.
        assertFalse(new File(cache.getFilePath(uri)).exists());

        // Asking again after the cancel must fetch the whole track: the file length must equal the
        // full SONG byte count.
        download(uri);
        assertEquals(TrackServer.SONG.length, new File(cache.getFilePath(uri)).length());
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceIsGoneIsStillReported() {
        String uri = server.url("/song.mp3");
        AudioCacheService cache = download(uri);
        File file = new File(cache.getFilePath(uri));
        // deleteCache returns true at once, and replaceCache runs before DELETED is awaited. The
        // broadcast therefore has to arrive even though the service that began the delete has been
        // replaced.
        assertTrue(cache.deleteCache(uri));
        host.replaceCache();
        host.await(BROADCAST + "DELETED");
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadForTheCacheFileLeftBehindStillEnds() {
        String uri = server.url("/missing.mp3");
        AudioCacheService cache = host.cache;
        // The download starts while left.cache is selected, and next.cache is chosen before the
        // download fails. The error must still end the download and take the service out of the
        // foreground.
        cache.selectFile("left.cache");
        assertTrue(cache.download(uri));
        cache.selectFile("next.cache");
        host.await(DOWNLOADER_ERROR);
        assertFalse(cache.isDownloading(uri));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void itemsFromBeforeTheFirstFileIsChosenAreMergedIntoIt() throws Exception {
        // The map saved to chosen.cache holds only 1.mp3, while the running service holds only
        // 2.mp3 before any file is chosen.
        AudioCacheMap saved = new AudioCacheMap(8, null);
        saved.setStatus("http://a/1.mp3", CacheItem.CacheStatus.READY);
        saved.save(Host.app(), "chosen.cache");
        AudioCacheService cache = host.cache;
        cache.setStatus("http://a/2.mp3", CacheItem.CacheStatus.READY);
        cache.selectFile("chosen.cache");
        // 2.mp3 stays visible right after selectFile, before the load ends; once LOADED arrives,
        // both items must be present.
        assertTrue(cache.hasItem("http://a/2.mp3"));
        host.await(BROADCAST + "LOADED");
        assertTrue(cache.hasItem("http://a/1.mp3"));
        assertTrue(cache.hasItem("http://a/2.mp3"));
    }

    @Test
    public void aSavedCacheLoadsIntoANewServiceThatIsBound() {
        String uri = server.url("/song.mp3");
        AudioCacheService first = download(uri);
        String path = first.getFilePath(uri);
        send("SAVE_CACHE", "FILENAME", "songs.cache");
        host.await(BROADCAST + "SAVED");
        host.stop();
        // The first host is stopped and null is registered for songs.cache, so what the second
        // service reports for uri comes after its LOAD_CACHE.
        AudioCacheService.registerMap("songs.cache", null);

        Host next = new Host("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheService cache = next.startService(new Intent(ACTION + "LOAD_CACHE", null, Host.app(), AudioCacheService.class)
                    .putExtra(EXTRA + "FILENAME", "songs.cache"));
            // A new instance serves this host, and binding must return that same instance through
            // ServiceBinder.
            assertNotEquals(first, cache);
            next.await("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.LOADED");
            @SuppressWarnings("unchecked")
            AudioCacheService bound = ((ServiceBinder<AudioCacheService>) cache.onBind(new Intent(Host.app(), AudioCacheService.class))).getService();
            assertSame(cache, bound);
            bound.selectFile("songs.cache");
            assertTrue(bound.isCached(uri));
            assertEquals(path, bound.getFilePath(uri));
            assertEquals(CacheItem.CacheStatus.DOWNLOADED, bound.getItem(uri).status);
        } finally {
            next.stop();
        }
    }

    @Test
    public void theUpdaterRecordsADownloadInAnotherCacheFile() throws Exception {
        // The updater gets a key for a different cache file and a path under audio_cache. A fresh
        // load of that file must then show the key as cached at that path.
        String path = new File(Host.app().getFilesDir(), "audio_cache/other.mp3").getPath();
        host.startService(new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                Host.app(), AudioCacheUpdater.class)
                .putExtra(EXTRA + "AUDIO_CACHE_FILENAME", "other.cache")
                .putExtra(EXTRA + "KEY", "http://songs/other.mp3")
                .putExtra(EXTRA + "PATH", path));
        Intent saved = host.await("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.SAVED");
        assertEquals("http://songs/other.mp3", saved.getStringExtra(EXTRA + "KEY"));
        AudioCacheMap map = AudioCacheMap.load(Host.app(), "other.cache");
        assertTrue(map.isCached("http://songs/other.mp3"));
        assertEquals(path, map.getFilePath("http://songs/other.mp3"));
    }

    @Test
    public void theMapDropsItsLeastRecentlyUsedItemAndItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // The map has capacity 2. The listener records each dropped key and appends " failed" when
        // success is false.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, success) -> deleted.add(key + (success ? "" : " failed")));
        new File(map.getDirectory()).mkdirs();
        for (String uri : new String[] {"http://a/1.mp3", "http://a/2.mp3"}) {
            map.setFileName(uri, map.createFileName(uri));
            assertTrue(new File(map.getFilePath(uri)).createNewFile());
        }
        File first = new File(map.getFilePath("http://a/1.mp3"));
        // Reading 1.mp3 makes it the most recently used item, so adding a third drops 2.mp3 and
        // its file while 1.mp3's file stays.
        map.getItem("http://a/1.mp3");
        map.setStatus("http://a/3.mp3", CacheItem.CacheStatus.QUEUED);
        // The drop is reported through the listener, so the test waits until the list is non-empty
        // before checking it.
        host.until(() -> !deleted.isEmpty());
        assertEquals(List.of("http://a/2.mp3"), deleted);
        assertTrue(first.exists());
        assertFalse(map.hasItem("http://a/2.mp3"));
        // The same path on two different hosts must give different file names, so the two 1.mp3
        // tracks never share a cache file.
        assertNotEquals(map.createFileName("http://a/1.mp3"), map.createFileName("http://b/1.mp3"));
    }
}
