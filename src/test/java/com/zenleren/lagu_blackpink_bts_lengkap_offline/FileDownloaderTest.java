/*
 * Tests the FileDownloader service and ChunkedDownloader against a local TrackServer under
 * Robolectric. Before each test a new server and a target file in the app's cache directory are
 * made. Each test builds a start intent with download() and hands it to a Host that records the
 * five downloader broadcasts. It then polls those records with await or until. After each test,
 * stop() destroys the started services and closes the server.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Prefix for every broadcast action; the Host filter is built only from these five names, so
     * these tests never see any other broadcast.
     */
    private static final String BROADCAST = "com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.";
    private static final String EXTRA = "com.songdev.lagu_blackpink_bts_lengkap_offline.extra.";
    /**
     * The Host registers its receiver in its constructor, so it records broadcasts from the moment
     * the test instance is made.
     */
    private final Host host = new Host(BROADCAST + "DOWNLOADING", BROADCAST + "PROGRESS", BROADCAST + "DOWNLOADED",
            BROADCAST + "CANCELLED", BROADCAST + "ERROR");
    private TrackServer server;
    private File target;

    @Before
    public void startServer() throws Exception {
        server = new TrackServer();
        target = new File(Host.app().getCacheDir(), "song.mp3");
    }

    @After
    public void stop() {
        // The host stops first, so its services are destroyed while the server they read from is
        // still open.
        host.stop();
        server.close();
    }

    /**
     * Points FROM_URI at the served path and TO_PATH at the cache target, and lists text/html as
     * unacceptable; the refused-type case below depends on that.
     */
    private Intent download(String path) {
        return new Intent(Host.app(), FileDownloader.class)
                .putExtra(EXTRA + "FROM_URI", server.url(path))
                .putExtra(EXTRA + "TO_PATH", target.getAbsolutePath())
                .putExtra(EXTRA + "ACCEPT_HEADER", "audio/*")
                .putStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
    }

    @Test
    public void downloadsAServedFileWithProgress() throws Exception {
        host.startService(download("/song.mp3"));
        // await scans every broadcast recorded so far, so the PROGRESS checked later is found even
        // though it arrived before DOWNLOADED.
        Intent done = host.await(BROADCAST + "DOWNLOADED");
        assertEquals(target.getAbsolutePath(), done.getStringExtra(EXTRA + "TO_PATH"));
        assertArrayEquals(TrackServer.SONG, Files.readAllBytes(target.toPath()));
        // The server keeps the Accept header of the request it served, which must equal the
        // intent's ACCEPT_HEADER extra.
        assertEquals("audio/*", server.acceptHeader);
        assertEquals(BROADCAST + "DOWNLOADING", host.actions().get(0));
        Intent progress = host.await(BROADCAST + "PROGRESS");
        assertEquals(TrackServer.SONG.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));
    }

    @Test
    public void aMissingFileOrARefusedTypeEndsInError() {
        host.startService(download("/missing.mp3"));
        assertTrue(host.await(BROADCAST + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        // Clearing drops the first ERROR, so the next await can only match the error for the HTML
        // page.
        host.broadcasts.clear();
        host.startService(download("/page.html"));
        assertTrue(host.await(BROADCAST + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertFalse(host.actions().contains(BROADCAST + "DOWNLOADED"));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        Intent request = download("/slow.mp3");
        FileDownloader downloader = host.startService(request);
        assertTrue(server.reached.await(10, TimeUnit.SECONDS));
        // Delivered straight to the running instance rather than through host.startService, so
        // Host does not record start id 99.
        downloader.onStartCommand(new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.action.CANCEL")
                .putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI")), 0, 99);
        // The server is released only after the cancel has reached the service.
        server.release.countDown();
        host.await(BROADCAST + "CANCELLED");
        // Waits until the listener reports that it stopped and exactly two CANCELLED broadcasts
        // have been recorded.
        host.until(() -> downloader.progressListener.stopped && host.actions().stream()
                .filter((BROADCAST + "CANCELLED")::equals).count() == 2);
        assertFalse(host.actions().contains(BROADCAST + "DOWNLOADED"));
        // A cancelled download must leave no file at the target path.
        assertFalse(target.exists());
    }

    @Test
    public void aCancelForNoRunningDownloadIsNoRequest() {
        // A CANCEL whose URI matches no running download goes through the host first; the download
        // started after it must still finish with no ERROR.
        host.startService(new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.action.CANCEL", null,
                Host.app(), FileDownloader.class).putExtra(EXTRA + "FROM_URI", server.url("/other.mp3")));
        host.startService(download("/song.mp3"));
        host.await(BROADCAST + "DOWNLOADED");
        assertFalse(host.actions().contains(BROADCAST + "ERROR"));
    }

    @Test
    public void theDownloaderStopsWhenTheListenerSaysSo() throws Exception {
        long[] reported = new long[1];
        // Calls the downloader directly, with no service. The listener asks for 1 MiB chunks and
        // returns true from its first onProgress.
        ChunkedDownloader.download(server.url("/song.mp3"), target, null, null, new ChunkedDownloader.ProgressListener() {
            @Override
            public int getChunkSize() {
                return 1024 * 1024;
            }

            @Override
            public void setTotalBytes(long totalBytes) {
            }

            @Override
            public boolean onProgress(long bytes) {
                reported[0] = bytes;
                return true;
            }
        });
        // The last report must be at least 1048576 bytes and short of the whole song, so the test
        // holds only while SONG is longer than 1 MiB.
        assertTrue(reported[0] >= 1024 * 1024 && reported[0] < TrackServer.SONG.length);
        assertFalse(target.exists());
    }
}
