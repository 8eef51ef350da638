package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offline cache's index, from a track's URI to its CacheItem. It holds at most maxItems
 * items: adding one more drops the least recently used item and deletes its file.
 */
public class AudioCacheMap {
    interface DeleteListener {
        void onDeleteFinished(String key, String path, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    AudioCacheApi.StatusListener statusListener;
    DeleteListener deleteListener;
    private final int maxItems;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            if (size() <= maxItems) {
                return false;
            }
            deleteFile(eldest.getKey(), eldest.getValue());
            return true;
        }
    };

    public AudioCacheMap(int maxItems, DeleteListener deleteListener) {
        this.maxItems = maxItems;
        this.deleteListener = deleteListener;
    }

    private void deleteFile(final String key, CacheItem item) {
        final String path = pathOf(item);
        if (path.length() > 0 && new File(path).exists()) {
            new FileDeleteTask(success -> {
                if (deleteListener != null) {
                    deleteListener.onDeleteFinished(key, path, success);
                }
            }).execute(path);
        }
    }

    /**
     * The cache's folder in the app's storage.
     */
    public String getDirectory() {
        return new File(AndromoApplication.getAppContext().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /**
     * A file name that only this URI gives, ending in the URI's own extension.
     */
    public String createFileName(String uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.getBytes(StandardCharsets.UTF_8));
            String name = String.format("%040x", new BigInteger(1, digest));
            return extension.length() > 0 ? name + "." + extension : name;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String pathOf(CacheItem item) {
        return item.fileName.length() > 0 ? getDirectory() + File.separator + item.fileName : "";
    }

    private CacheItem itemFor(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.downloaded;
    }

    /**
     * The path of the URI's file in the cache, or an empty string when it has none.
     */
    public synchronized String getFilePath(String uri) {
        return pathOf(getItem(uri));
    }

    /**
     * Where the track is played from: its file once downloaded, else the URI itself.
     */
    public synchronized String getDownloadPath(String uri) {
        String path = getFilePath(uri);
        return isCached(uri) && new File(path).exists() ? path : uri;
    }

    public synchronized void setFileName(String uri, String fileName) {
        itemFor(uri).fileName = fileName;
    }

    public synchronized void setSize(String uri, int size) {
        itemFor(uri).size = size;
    }

    public synchronized void setDownloaded(String uri, boolean downloaded) {
        itemFor(uri).downloaded = downloaded;
    }

    public void setStatus(String uri, CacheItem.CacheStatus status) {
        synchronized (this) {
            itemFor(uri).status = status;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(uri, status);
        }
    }

    public void setSizeAndStatus(String uri, int size, CacheItem.CacheStatus status) {
        setSize(uri, size);
        setStatus(uri, status);
    }

    /**
     * Adds the other map's items that this one lacks; where both hold a URI, a downloaded item
     * wins over one that is not.
     */
    public synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                if (mine == null || (entry.getValue().downloaded && !mine.downloaded)) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Writes the map to the app file of that name.
     */
    synchronized void save(Context context, String fileName) throws IOException {
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.fileName);
                out.writeInt(item.size);
                out.writeUTF(item.status.name());
                out.writeBoolean(item.downloaded);
            }
        }
    }

    /**
     * Reads a map that save wrote; a missing file is a FileNotFoundException.
     */
    static AudioCacheMap load(Context context, String fileName) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(context.openFileInput(fileName))) {
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = map.itemFor(in.readUTF());
                item.fileName = in.readUTF();
                item.size = in.readInt();
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
                item.downloaded = in.readBoolean();
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Corrupt cache file " + fileName, e);
        }
        return map;
    }
}
