/*
 * Serves fixed bytes over HTTP on loopback for tests that download from a local URL. The
 * constructor binds a free port and starts serving. handle answers each request on the server's
 * own thread and records its Accept header. close frees any paused response, then stops the
 * server.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on loopback: /song.mp3 is a track, /page.html a web page, /slow.mp3 a track that
 * stops half-way until release counts down, and any other path is 404.
 */
final class TrackServer implements AutoCloseable {
    /**
     * 3,145,745 bytes; the static block stores each index's low byte, so SONG[300] is 44.
     */
    static final byte[] SONG = new byte[3 * 1024 * 1024 + 17];
    final HttpServer server;
    /**
     * Overwritten by each request, 404s included; null when that request sent no Accept header.
     */
    volatile String acceptHeader;
    final CountDownLatch reached = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);

    static {
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) i;
        }
    }

    TrackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/song.mp3") && !path.equals("/slow.mp3") && !path.equals("/page.html")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
        exchange.sendResponseHeaders(200, SONG.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/slow.mp3")) {
                out.write(SONG, 0, SONG.length / 2);
                out.flush();
                reached.countDown();
                // With no executor set, this wait holds the server's only thread, so other
                // requests wait too. After release or ten seconds, the remaining 1,572,873 bytes
                // follow.
                release.await(10, TimeUnit.SECONDS);
                out.write(SONG, SONG.length / 2, SONG.length - SONG.length / 2);
            } else {
                out.write(SONG);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        // Releasing first lets a paused slow response finish rather than sit out its timeout.
        release.countDown();
        server.stop(0);
    }
}
