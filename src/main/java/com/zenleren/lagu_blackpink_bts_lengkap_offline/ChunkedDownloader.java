package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL to a file over HTTP(S), reporting progress after each chunk.
 */
final class ChunkedDownloader {
    interface ProgressListener {
        /** Bytes to read between two onProgress calls. */
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        /** Returns true to stop the download. */
        boolean onProgress(long bytes);
    }

    private ChunkedDownloader() {
    }

    /**
     * An HTTP error status, or a content type listed in unacceptableMimeTypes, fails with an
     * IOException before anything is written. A download that stops early, through onProgress or
     * an IOException, leaves no file behind.
     */
    static void download(String uri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        boolean opened = false;
        boolean complete = false;
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + uri);
            }
            String contentType = connection.getContentType();
            String mimeType = contentType == null ? "" : contentType.split(";")[0].trim();
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType + ": " + uri);
            }
            listener.setTotalBytes(connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                opened = true;
                byte[] buffer = new byte[8192];
                long bytes = 0;
                long nextReport = listener.getChunkSize();
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    bytes += read;
                    if (bytes >= nextReport) {
                        nextReport = bytes + listener.getChunkSize();
                        if (listener.onProgress(bytes)) {
                            return;
                        }
                    }
                }
                listener.onProgress(bytes);
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (opened && !complete) {
                file.delete();
            }
        }
    }
}
