/*
 * Keeps the index of downloaded audio files for one named cache file at a time, and coordinates
 * the helper services that download entries, load and save the index, and record downloads into a
 * cache file that is not current. Commands arrive as start intents or as direct calls through the
 * binder. Results come back as local broadcasts to four inner receivers, which update currentMap
 * and re-broadcast them under this service's own AudioCache actions. Shared state covers
 * currentMap and currentFileName, the saving, loading and queued name markers that stop duplicate
 * work, the timestamps that decide whether a save is due, and the set of downloading URIs with a
 * counter that keeps the service in the foreground. A static registry maps cache file names to
 * maps, so a map can be found by name across switches; onCreate must run before anything else, and
 * onDestroy unregisters the receivers before a last save.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Number of downloads that raised the foreground notification. showForeground adds one for
     * each enqueued download, and each terminal result for a tracked URI takes one away. On
     * reaching zero it is clamped at zero, the index is saved if changed and the foreground state
     * is dropped. Example: two downloads give 2; the first DOWNLOADED leaves 1 and keeps the
     * notification; the second brings it to 0 and removes it.
     */
    private int activeDownloads;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Built once by getNotificationBuilder and reused, so text and progress from the last update
     * stay until something overwrites them.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    /**
     * Name of the cache file whose index is currentMap. It is the fallback name for SAVE_CACHE and
     * LOAD_CACHE when the FILENAME extra is missing. It is sent with each download so results can
     * be matched back, and it decides which plain LOADED results are applied.
     */
    private String currentFileName = "";
    /**
     * Name whose save is in progress, empty when none. startSaver refuses a second save of the
     * same name until the saver reports SAVED, CANCELLED or ERROR for it, and that report clears
     * the name.
     */
    private String savingFileName = "";
    /**
     * Name whose load is in progress, empty when none. loadCache skips a repeat request for this
     * name, and only loader CANCELLED, FILE_NOT_FOUND and ERROR results that carry this name are
     * reported.
     */
    private String loadingFileName = "";
    /**
     * Name to load once the running save ends. Each saver outcome for the saved name starts its
     * load and clears it, and loadCache also clears it when it loads that same name.
     */
    private String queuedFileName = "";
    private long lastChangeTime = 0;
    private long lastSaveTime = 0;
    /**
     * Time the current save was started. On SAVED it becomes lastSaveTime, rather than the time
     * the result arrived.
     */
    private long saveStartTime = 0;
    /**
     * URIs with a download in flight. The set is created on first use and set back to null when
     * its last URI is removed, so every reader checks for null first.
     */
    private Set<String> downloadingUrls = null;
    /**
     * Delivers broadcasts only inside this app's process. It is assigned in onCreate, so nothing
     * may broadcast before that runs.
     */
    LocalBroadcastManager broadcastManager;
    private AudioCacheUpdaterReceiver updaterReceiver = null;
    private FileDownloaderReceiver downloaderReceiver = null;
    /**
     * Optional listener told of each status change, after the STATUS_CHANGE broadcast has gone
     * out; skipped when null.
     */
    private AudioCacheApi.StatusListener statusListener = null;
    /**
     * Registry shared by all instances and by static callers, keyed by cache file name. It is
     * created on the first registerMap call with a non-empty name, so readers must allow for null
     * before that.
     */
    private static Map<String, AudioCacheMap> cacheMaps = null;
    /**
     * Index used by every public query and update. It is null after onDestroy, which is why each
     * accessor falls back to an empty result.
     */
    private AudioCacheMap currentMap = null;
    /**
     * Turns deletions the map reports into broadcasts: DELETED with key and path on success,
     * otherwise ERROR with a message built from the unable_to_delete_file string and the path.
     */
    private AudioCacheMap.DeleteListener mapDeleteListener = new AudioCacheMap.DeleteListener() {
        @Override // com.zenleren.lagu_blackpink_bts_lengkap_offline.AudioCacheMap.DeleteListener
        public final void onDeleteFinished(String key, String path, boolean success) {
            if (success) {
                AudioCacheService.this.broadcastDeleted(key, path);
            } else {
                AudioCacheService.this.broadcastErrorMessage(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Every status change in the current map passes through here. Stamping lastChangeTime first
     * makes hasUnsavedChanges true, so the next saveIfChanged writes the index. The STATUS_CHANGE
     * broadcast carries the status enum name and the entry key.
     */
    private AudioCacheApi.StatusListener serviceStatusListener = new AudioCacheApi.StatusListener() {
        @Override // com.zenleren.lagu_blackpink_bts_lengkap_offline.AudioCacheApi.StatusListener
        public final void onStatusChanged(String key, CacheItem.CacheStatus cacheStatus) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.STATUS", cacheStatus.name());
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILE", key);
            AudioCacheService.this.broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(key, cacheStatus);
            }
        }
    };

    /**
     * Sets up, in order, the broadcast manager, the notification channel, the index and the four
     * receivers. Each receiver is created and registered only when its field is null, so it is
     * never registered twice. Registering here means helper results are caught only while this
     * service exists.
     */
    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Downloads show without sound and stay hidden on the lock screen. The id "audio_cache"
        // has to match the one used in getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        // A new map is made when there is none or only the EMPTY placeholder, sized by
        // getDefaultCacheSize, which gives 1024.
        if (this.currentMap == null || this.currentMap == AudioCacheMap.EMPTY) {
            this.currentMap = new AudioCacheMap(getDefaultCacheSize(), this.mapDeleteListener);
        }
        // Set outside the branch so that an existing map also reports its status changes here.
        this.currentMap.statusListener = this.serviceStatusListener;
        if (this.downloaderReceiver == null) {
            // Downloader results DOWNLOADED, DOWNLOADING, PROGRESS, CANCELLED and ERROR, all
            // handled by FileDownloaderReceiver.
            IntentFilter intentFilter = new IntentFilter("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.broadcastManager.registerReceiver(this.saverReceiver, intentFilter2);
                // Clears any leftover saving name so the first save after registration is not
                // refused by startSaver.
                this.savingFileName = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.LOADED");
            intentFilter3.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter3.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter3.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.loaderReceiver, intentFilter3);
                // Clears any leftover loading name for the same reason, so loadCache accepts the
                // first request.
                this.loadingFileName = "";
            }
        }
        // The updater reports SAVED, CANCELLED and ERROR for downloads recorded into a cache file
        // other than the current one.
        if (this.updaterReceiver == null) {
            IntentFilter intentFilter4 = new IntentFilter("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.SAVED");
            intentFilter4.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter4.addAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.ERROR");
            intentFilter4.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.broadcastManager.registerReceiver(this.updaterReceiver, intentFilter4);
            }
        }
    }

    /**
     * Dispatches on the intent action, and every branch returns START_NOT_STICKY, so the system
     * does not recreate the service on its own after killing it. START does nothing beyond
     * bringing the service up. SET_ITEM is accepted and ignored, and unknown actions reach the
     * same return.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to currentFileName when that is set. If
            // both are empty, the empty name reaches startSaver, which ignores it.
            if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0) {
                fileName = this.currentFileName;
            }
            // With ONLY_IF_CHANGED false the save always starts. With it true, the save starts
            // only when a status change is newer than the last confirmed save.
            if (!intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                saveCache(fileName);
                return START_NOT_STICKY;
            }
            return START_NOT_STICKY;
        } else if (action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
            // Same name fallback as for SAVE_CACHE; an empty result is ignored by loadCache.
            loadCache((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0 ? this.currentFileName : fileName);
            return START_NOT_STICKY;
        } else if (!action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.SET_ITEM")) {
            if (action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.DOWNLOAD")) {
                // DOWNLOAD passes the source URI, the overwrite and autoplay flags, and an
                // optional PendingIntent to fire once the file is in place.
                enqueueDownload(intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI"), intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.OVERWRITE", false), intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY", false), (PendingIntent) intent.getParcelableExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY_INTENT"));
                return START_NOT_STICKY;
            } else if (!action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.action.DELETE")) {
                return START_NOT_STICKY;
            } else {
                // DELETE uses FROM_URI as the entry key, not as a file path.
                deleteCache(intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI"));
                return START_NOT_STICKY;
            }
        } else {
            return START_NOT_STICKY;
        }
    }

    /**
     * Each call adds one to activeDownloads. Using one notification id means a second download
     * updates the same notification instead of adding another.
     */
    private void showForeground(Notification notification) {
        this.activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Used when the last tracked download ends and in onDestroy. It saves under currentFileName,
     * so nothing is written while that name is empty.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(this.currentFileName, this.currentMap);
        }
    }

    /**
     * Saves the current map under the given name, which may differ from currentFileName;
     * selectFile does this before switching away.
     */
    private void saveCache(String fileName) {
        startSaver(fileName, this.currentMap);
    }

    /**
     * Does nothing when the name is null or empty, the map is null, or a save of the same name is
     * already running.
     */
    private void startSaver(String fileName, AudioCacheMap audioCacheMap) {
        if (fileName != null && fileName.length() > 0 && audioCacheMap != null && !fileName.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The intent carries only the name, so the map is first placed in the static registry
            // under that name, where it can be looked up.
            registerMap(fileName, audioCacheMap);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
            // Marked before the service starts, so a second request arriving before the result is
            // refused.
            this.savingFileName = fileName;
            this.saveStartTime = System.currentTimeMillis();
            // ContextCompat starts it as a foreground service on Android 8.0 and later, and as a
            // plain started service before that.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Starts the loader unless the name is empty or already loading. The result comes back to
     * AudioCacheLoaderReceiver, which applies a plain load only if the name is still
     * currentFileName.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
            this.loadingFileName = fileName;
            startService(intent);
            // A load started directly satisfies the queued request for the same name, so the saver
            // receiver will not start it again.
            if (fileName.equals(this.queuedFileName)) {
                this.queuedFileName = "";
            }
        }
    }

    /**
     * A null map removes the name's entry, and an empty name is ignored. Example: registerMap("a",
     * m) followed by registerMap("a", null) leaves no entry for "a".
     */
    public static void registerMap(String fileName, AudioCacheMap audioCacheMap) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (audioCacheMap != null) {
                    cacheMaps.put(fileName, audioCacheMap);
                } else {
                    cacheMaps.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration, or when the name has no
     * entry.
     */
    public static AudioCacheMap getRegisteredMap(String fileName) {
        if (fileName == null || fileName.length() <= 0 || cacheMaps == null) {
            return null;
        }
        return cacheMaps.get(fileName);
    }

    /**
     * Records a key made of "notfound_" plus the name in the private "AudioCacheService"
     * preferences, for example "notfound_a" for "a". loadIfMissing reads this key and skips that
     * name. apply writes to disk in the background, while the in-memory value is visible at once.
     */
    private static void markNotFound(Context context, String fileName) {
        SharedPreferences.Editor edit;
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null) {
                return;
            }
            edit.putBoolean("notfound_" + fileName, true);
            edit.apply();
        }
    }

    /**
     * Starts a merge-and-delete load of another cache file unless that name is flagged as not
     * found or is the current name. The loader's LOADED result then folds the current map into it
     * and removes the file. The name must not be null.
     */
    public final void loadIfMissing(String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            if (fileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sharedPreferences != null) {
                    notFound = sharedPreferences.getBoolean("notfound_" + fileName, false);
                }
            }
            if (!notFound && !fileName.equals(this.currentFileName)) {
                // Load the other cache file so it gets merged into the current map and deleted
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
                intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Capacity given to each map this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * With no registered map for the name, the current map (with merge set) or a new empty map
     * becomes current and is registered, and a load is started. When the loader later reports
     * LOADED for the current name, this method runs again with merge set, so entries added
     * meanwhile are merged into whatever map is then registered. Listeners are attached to a
     * registered map each time, because it may have been created without them.
     */
    private void switchToFile(String fileName, boolean merge) {
        AudioCacheMap registeredMap = getRegisteredMap(fileName);
        if (registeredMap == null) {
            // With merge set, the current map is kept, so its entries are merged into the loaded
            // map once the loader reports LOADED.
            if (!merge || this.currentMap == null) {
                this.currentMap = new AudioCacheMap(getDefaultCacheSize(), this.mapDeleteListener);
            }
            this.currentMap.statusListener = this.serviceStatusListener;
            // Registered before loading, so the LOADED handler finds this map when it calls
            // switchToFile again.
            registerMap(fileName, this.currentMap);
            loadCache(fileName);
        } else {
            registeredMap.deleteListener = this.mapDeleteListener;
            registeredMap.statusListener = this.serviceStatusListener;
            // Merging a map into itself is skipped, which happens when the load was started from
            // the first branch with this same map.
            if (merge && this.currentMap != null && registeredMap != this.currentMap) {
                registeredMap.merge(this.currentMap);
            }
            this.currentMap = registeredMap;
        }
        // Set in both branches, so a later LOADED result for this name is recognised as current.
        this.currentFileName = fileName;
    }

    /**
     * Switches the index to another cache file, and returns at once for the same name. When no
     * name is current yet, the existing map is kept and merged, so entries added before any file
     * was chosen are not lost. Otherwise the current map is registered and saved under its old
     * name, and the new name then gets its registered map, or a fresh one and a load. Example:
     * with "a" current, selecting "b" saves "a" and switches without merging. The name must not be
     * null.
     */
    public final void selectFile(String fileName) {
        if (fileName.length() > 0) {
            if (this.currentMap != null) {
                if (fileName.equals(this.currentFileName)) {
                    return;
                }
                if (this.currentFileName == null || this.currentFileName.length() <= 0) {
                    switchToFile(fileName, true);
                    return;
                }
                // Registering before saving keeps the map findable under the old name while the
                // saver runs and after the switch.
                registerMap(this.currentFileName, this.currentMap);
                saveCache(this.currentFileName);
            }
            switchToFile(fileName, false);
        }
    }

    /**
     * Unsaved means a status change happened after the last confirmed save. Both stamps are
     * wall-clock millis: a change at 1000 and a save at 1200 give false, and a later change at
     * 1300 gives true again. lastChangeTime is stamped by serviceStatusListener and after loads or
     * merges; lastSaveTime takes the time that a save started, when the saver reports SAVED for
     * the name in savingFileName.
     */
    private boolean hasUnsavedChanges() {
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * ArraySet ignores a URI that is already present, so a repeated DOWNLOADING broadcast adds
     * nothing.
     */
    private void trackDownload(String uri) {
        if (this.downloadingUrls == null) {
            this.downloadingUrls = new ArraySet<>();
        }
        this.downloadingUrls.add(uri);
    }

    /**
     * False for a null URI, or when no download is tracked.
     */
    final boolean isDownloading(String uri) {
        if (this.downloadingUrls == null || uri == null || !this.downloadingUrls.contains(uri)) {
            return false;
        }
        return true;
    }

    /**
     * Shortcut with no overwrite, no autoplay and no PendingIntent; the result is that of
     * enqueueDownload.
     */
    public final boolean download(String uri) {
        return enqueueDownload(uri, false, false, null);
    }

    /**
     * Created on first use against the "audio_cache" channel made in onCreate. setOnlyAlertOnce
     * keeps later progress updates from alerting again, and setOngoing stops the user from swiping
     * the notification away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache").setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Returns true when the URI is already downloading, already cached with its file on disk, or
     * newly handed to the downloader. Returns false when there is no map, the URI is null or
     * empty, or there is no connectivity.
     */
    public final boolean enqueueDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isDownloading(uri)) {
            return true;
        }
        if (this.currentMap == null || uri == null || uri.length() <= 0) {
            return false;
        }
        // The cache check is skipped when overwrite is set or the map has no cached entry. An
        // entry whose file is gone also falls through to a fresh download.
        if (!overwrite && this.currentMap.isCached(uri)) {
            String path = this.currentMap.getFilePath(uri);
            if (new File(path).exists()) {
                // Sets READY and sends ALREADY_IN_CACHE with the existing path instead of
                // downloading.
                this.currentMap.setStatus(uri, CacheItem.CacheStatus.READY);
                broadcastAlreadyInCache(uri, path);
                return true;
            }
        }
        // Without connectivity nothing is queued and the status stays unchanged. The foreground
        // notification comes up only for a download that is started, so that its terminal
        // broadcast takes it down again.
        if (ConnectivityUtil.isAvailable()) {
            // The builder's text is cleared so it does not show the file name left by an earlier
            // download's progress.
            showForeground(getNotificationBuilder().setContentText("").build());
            this.currentMap.setStatus(uri, CacheItem.CacheStatus.QUEUED);
            // The cache directory is created first so the downloader has a place to write.
            new File(this.currentMap.getDirectory()).mkdirs();
            // A new file name is chosen and stored before the path is read, so TO_PATH points at
            // the new file.
            String fileName = this.currentMap.createFileName(uri);
            this.currentMap.setFileName(uri, fileName);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", this.currentMap.getFilePath(uri));
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY", autoplay);
            // Tags the download with the current cache name. If the user switches files before it
            // finishes, FileDownloaderReceiver sees the mismatch and forwards the result to
            // AudioCacheUpdater.
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TIMESTAMP", System.currentTimeMillis());
            if (pendingIntent != null) {
                intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY_INTENT", pendingIntent);
            }
            // The overwrite argument only governs the cache check above; the downloader always
            // receives false.
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.OVERWRITE", false);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("text/html");
            intent.putStringArrayListExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.UNACCEPTABLE_MIME_TYPES", arrayList);
            startService(intent);
            // Tracked after the start request, so isDownloading reports true for later calls with
            // the same URI.
            trackDownload(uri);
            return true;
        }
        return false;
    }

    /**
     * Only entries in QUEUED or DOWNLOADING get a cancel request. The map's status changes here
     * only when a CANCELLED broadcast later reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String uri) {
        CacheItem.CacheStatus status;
        if (this.currentMap != null && uri != null && uri.length() > 0 && ((status = this.currentMap.getStatus(uri)) == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING)) {
            Intent intent = new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
            startService(intent);
        }
    }

    /**
     * Returns true once the entry is cached in the current map and connectivity is available, even
     * when the path is empty and nothing is done; otherwise returns false. A file on disk is
     * removed in the background, while a missing file just resets the entry at once.
     */
    public final boolean deleteCache(final String uri) {
        if (this.currentMap != null && uri != null && uri.length() > 0 && ConnectivityUtil.isAvailable() && this.currentMap.isCached(uri)) {
            final String path = this.currentMap.getFilePath(uri);
            // The callback may come after onDestroy has cleared currentMap, so it updates the map
            // that holds the entry.
            final AudioCacheMap map = this.currentMap;
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        // On success the entry is marked not downloaded and READY before DELETED
                        // is sent. On failure the entry is left as it was, and an ERROR naming the
                        // path is sent.
                        @Override // com.zenleren.lagu_blackpink_bts_lengkap_offline.FileDeleteTask.DeleteCallback
                        public final void onComplete(boolean success) {
                            if (success) {
                                map.setDownloaded(uri, false);
                                map.setStatus(uri, CacheItem.CacheStatus.READY);
                                AudioCacheService.this.broadcastDeleted(uri, path);
                                return;
                            }
                            AudioCacheService.this.broadcastErrorMessage(uri, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(path);
                } else {
                    // With no file to remove, the entry is reset at once and no DELETED broadcast
                    // is sent.
                    this.currentMap.setDownloaded(uri, false);
                    this.currentMap.setStatus(uri, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empty string when there is no current map.
     */
    public final String getCachePath() {
        if (this.currentMap != null) {
            return this.currentMap.getDirectory();
        }
        return "";
    }

    /**
     * Falls back to CacheItem.empty() rather than null, so callers can read the result without a
     * null check.
     */
    public final CacheItem getItem(String uri) {
        if (this.currentMap != null) {
            return this.currentMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    public final boolean hasItem(String uri) {
        if (this.currentMap != null) {
            return this.currentMap.hasItem(uri);
        }
        return false;
    }

    public final boolean isCached(String uri) {
        if (this.currentMap != null) {
            return this.currentMap.isCached(uri);
        }
        return false;
    }

    /**
     * Stores the value through the map's setDownloaded.
     */
    public final void setPinned(String uri, boolean value) {
        if (this.currentMap != null) {
            this.currentMap.setDownloaded(uri, value);
        }
    }

    public final void setSize(String uri, int size) {
        if (this.currentMap != null) {
            this.currentMap.setSize(uri, size);
        }
    }

    public final void setStatus(String uri, CacheItem.CacheStatus cacheStatus) {
        if (this.currentMap != null) {
            this.currentMap.setStatus(uri, cacheStatus);
        }
    }

    public final void setSizeAndStatus(String uri, int size, CacheItem.CacheStatus cacheStatus) {
        if (this.currentMap != null) {
            this.currentMap.setSizeAndStatus(uri, size, cacheStatus);
        }
    }

    public final String getFilePath(String uri) {
        if (this.currentMap != null) {
            return this.currentMap.getFilePath(uri);
        }
        return "";
    }

    /**
     * Same empty-string fallback as getFilePath, asking the map for its download path instead.
     */
    public final String getDownloadPath(String uri) {
        if (this.currentMap != null) {
            return this.currentMap.getDownloadPath(uri);
        }
        return "";
    }

    /**
     * Unregisters every receiver first, so no helper result reaches a half-torn-down service, and
     * then saves while currentMap still exists. Listeners are removed because the map can stay
     * reachable through the static registry and would otherwise call back into this destroyed
     * service.
     */
    @Override // android.app.Service
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFileName = "";
        }
        if (this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFileName = "";
        }
        if (this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        // Must come before currentMap is cleared, because it hands that map to startSaver.
        saveIfChanged();
        if (this.currentMap != null) {
            this.currentMap.statusListener = null;
            this.currentMap.deleteListener = null;
        }
        this.currentMap = null;
        super.onDestroy();
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override // android.app.Service
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Each bind hands back a new ServiceBinder built around this service.
     */
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * DOWNLOADED carries the source URI and the path the file was written to.
     */
    final void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when enqueueDownload finds the file already present.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both a cancelled load and a cancelled save, told apart only by the name.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic ERROR with an empty FILE extra and no ERROR_MESSAGE, used when no message or key is
     * available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * ERROR carrying the message and the entry key or file name it concerns.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILE", file);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Applies results from AudioCacheLoader. A plain load is applied only when it is for the
     * current name. A merge-and-delete load folds the current map into the loaded one.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                if (fileName == null || fileName.length() <= 0) {
                    return;
                }
                // This branch handles loads started by loadIfMissing.
                if (intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE", false)) {
                    boolean merged = false;
                    // Merge the current map into the loaded one, make it current and delete the loaded file
                    if (fileName.length() > 0 && !fileName.equals(AudioCacheService.this.currentFileName)) {
                        AudioCacheMap registeredMap = AudioCacheService.getRegisteredMap(fileName);
                        // If the loaded map is not in the registry, nothing changes and no LOADED
                        // is sent.
                        if (registeredMap != null) {
                            merged = true;
                            registeredMap.deleteListener = AudioCacheService.this.mapDeleteListener;
                            registeredMap.statusListener = AudioCacheService.this.serviceStatusListener;
                            if (AudioCacheService.this.currentMap != null && registeredMap != AudioCacheService.this.currentMap) {
                                registeredMap.merge(AudioCacheService.this.currentMap);
                            }
                            // From here on, the current name points at the loaded map, which holds
                            // both sets of entries, and the registry is updated to match.
                            AudioCacheService.this.currentMap = registeredMap;
                            AudioCacheService.registerMap(AudioCacheService.this.currentFileName, AudioCacheService.this.currentMap);
                            // The file is looked up in the app's private files directory, where
                            // getFileStreamPath resolves plain names.
                            File fileStreamPath = AudioCacheService.this.getFileStreamPath(fileName);
                            String absolutePath = fileStreamPath.getAbsolutePath();
                            if (fileStreamPath.exists()) {
                                // The result of this deletion is ignored.
                                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override // com.zenleren.lagu_blackpink_bts_lengkap_offline.FileDeleteTask.DeleteCallback
                                    public final void onComplete(boolean success) {
                                    }
                                }).execute(absolutePath);
                            }
                            // Flagging the name stops loadIfMissing from loading it again.
                            // Dropping its registry entry leaves only the current name pointing at
                            // the merged map.
                            AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                            if (fileName.length() > 0 && AudioCacheService.cacheMaps != null) {
                                AudioCacheService.cacheMaps.remove(fileName);
                            }
                        }
                    }
                    if (merged) {
                        // Stamping the change makes the next saveIfChanged write the merged index
                        // under the current name.
                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(fileName);
                        return;
                    }
                    return;
                } else if (fileName.equals(AudioCacheService.this.currentFileName)) {
                    // The loaded map is now in the registry, so switchToFile takes its second
                    // branch and merges into it the map that was current during the load.
                    AudioCacheService.this.switchToFile(fileName, true);
                    if (fileName.equals(AudioCacheService.this.queuedFileName)) {
                        AudioCacheService.this.queuedFileName = "";
                    }
                    AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                    AudioCacheService.this.broadcastLoaded(fileName);
                    // Cleared last, so loadCache can accept this name again.
                    AudioCacheService.this.loadingFileName = "";
                    return;
                } else {
                    return;
                }
            }
            String matchedFileName = null;
            // Each failure result is acted on only when it names the load in progress.
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.loadingFileName = "";
                    return;
                }
                return;
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                // A merge-and-delete load of a missing file only sets the not-found flag, so
                // loadIfMissing stops trying that name; no error is broadcast.
                if (intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                    return;
                }
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    matchedFileName = fileName;
                }
                if (matchedFileName != null) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFileName = "";
                    return;
                }
                return;
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                // Failures of merge-and-delete loads are ignored, and the current map stays as it
                // is.
                if (intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE", false)) {
                    return;
                }
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    matchedFileName = fileName;
                }
                if (matchedFileName != null) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFileName = "";
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Applies results from AudioCacheSaver. Each outcome acts only when it names the save in
     * progress. It reports the result, clears savingFileName so another save can start, and starts
     * the queued load if one is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    // A change made while the save ran may be missing from the file, so it still
                    // counts as unsaved.
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
                    // Re-sent under this service's own SAVED action with the file name.
                    AudioCacheService.this.broadcastManager.sendBroadcast(savedIntent);
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.queuedFileName == null || AudioCacheService.this.queuedFileName.length() <= 0) {
                        return;
                    }
                    // loadCache already clears queuedFileName for this name. The clear that
                    // follows covers a call that loadCache skipped because the name was already
                    // loading.
                    AudioCacheService.this.loadCache(AudioCacheService.this.queuedFileName);
                    AudioCacheService.this.queuedFileName = "";
                    return;
                }
                return;
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    // A cancelled save leaves lastSaveTime as it was, so the changes still count
                    // as unsaved.
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.queuedFileName == null || AudioCacheService.this.queuedFileName.length() <= 0) {
                        return;
                    }
                    AudioCacheService.this.loadCache(AudioCacheService.this.queuedFileName);
                    AudioCacheService.this.queuedFileName = "";
                    return;
                }
                return;
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    // A failed save also leaves lastSaveTime as it was, so the next saveIfChanged
                    // tries again.
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.queuedFileName == null || AudioCacheService.this.queuedFileName.length() <= 0) {
                        return;
                    }
                    AudioCacheService.this.loadCache(AudioCacheService.this.queuedFileName);
                    AudioCacheService.this.queuedFileName = "";
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater, which records downloads into a cache file other than
     * the current one. Only URIs still tracked in downloadingUrls change activeDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY");
                if (key == null || key.length() <= 0) {
                    return;
                }
                String path = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PATH");
                // With AUTOPLAY set, the caller's PendingIntent is fired. A CanceledException from
                // a cancelled PendingIntent is ignored.
                if (intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY", false)) {
                    PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY_INTENT");
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException unused) {
                        }
                    }
                }
                // A tracked URI ends its download here. It is untracked, DOWNLOADED is sent and
                // the counter drops; at zero the index is saved if changed and the foreground
                // notification is removed.
                if (AudioCacheService.this.isDownloading(key)) {
                    if (AudioCacheService.this.downloadingUrls != null) {
                        AudioCacheService.this.downloadingUrls.remove(key);
                        if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                            AudioCacheService.this.downloadingUrls = null;
                        }
                    }
                    AudioCacheService.this.broadcastDownloaded(key, path);
                    AudioCacheService.this.activeDownloads--;
                    if (AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                        return;
                    }
                    return;
                }
                // An untracked URI still gets DOWNLOADED, but the counter is left alone.
                AudioCacheService.this.broadcastDownloaded(key, path);
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY");
                // Cancellations for untracked URIs are ignored.
                if (key == null || key.length() <= 0 || !AudioCacheService.this.isDownloading(key)) {
                    return;
                }
                if (AudioCacheService.this.downloadingUrls != null) {
                    AudioCacheService.this.downloadingUrls.remove(key);
                    if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                        AudioCacheService.this.downloadingUrls = null;
                    }
                }
                AudioCacheService.this.activeDownloads--;
                if (AudioCacheService.this.activeDownloads <= 0) {
                    AudioCacheService.this.activeDownloads = 0;
                    AudioCacheService.this.saveIfChanged();
                    AudioCacheService.this.stopForeground(true);
                }
            } else if ("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY");
                // Errors for untracked URIs are ignored.
                if (key == null || key.length() <= 0 || !AudioCacheService.this.isDownloading(key)) {
                    return;
                }
                if (AudioCacheService.this.downloadingUrls != null) {
                    AudioCacheService.this.downloadingUrls.remove(key);
                    if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                        AudioCacheService.this.downloadingUrls = null;
                    }
                }
                AudioCacheService.this.activeDownloads--;
                if (AudioCacheService.this.activeDownloads <= 0) {
                    AudioCacheService.this.activeDownloads = 0;
                    AudioCacheService.this.saveIfChanged();
                    AudioCacheService.this.stopForeground(true);
                }
            }
        }
    }

    /**
     * Handles FileDownloader results. A result applies to currentMap when it carries the current
     * cache name, or when the current map already has the URI. Terminal results then untrack the
     * URI and lower activeDownloads.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUDIO_CACHE_FILENAME");
            // A missing extra counts as not current, which leaves only the hasItem check for each
            // action below.
            boolean isCurrentFile = cacheFileName != null && cacheFileName.equals(AudioCacheService.this.currentFileName);
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrentFile || AudioCacheService.this.currentMap.hasItem(uri))) {
                    String toPath = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH");
                    // Re-adding a URI that enqueueDownload already tracked has no effect.
                    AudioCacheService.this.currentMap.setStatus(uri, CacheItem.CacheStatus.DOWNLOADING);
                    AudioCacheService.this.trackDownload(uri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", uri);
                    downloadingIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", toPath);
                    AudioCacheService.this.broadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.currentMap.hasItem(uri)) {
                        String toPath = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH");
                        // Both the downloaded flag and the DOWNLOADED status are set, so the entry
                        // counts as cached.
                        AudioCacheService.this.currentMap.setDownloaded(uri, true);
                        AudioCacheService.this.currentMap.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                        if (intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException unused) {
                                }
                            }
                        }
                        // Read before the URI is removed below, because isDownloading would return
                        // false afterwards.
                        boolean wasTracked = isCurrentFile || AudioCacheService.this.isDownloading(uri);
                        if (AudioCacheService.this.downloadingUrls != null) {
                            AudioCacheService.this.downloadingUrls.remove(uri);
                            if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                                AudioCacheService.this.downloadingUrls = null;
                            }
                        }
                        // Sent whether or not the download was tracked.
                        AudioCacheService.this.broadcastDownloaded(uri, toPath);
                        if (wasTracked) {
                            AudioCacheService.this.activeDownloads--;
                            if (AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                    if (!isCurrentFile) {
                        // The download belongs to another cache file: let the updater record it there
                        String updatePath = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH");
                        // Forwarding needs the cache name, the URI and the path, each non-empty;
                        // without all three the result is not forwarded.
                        if (cacheFileName != null && !cacheFileName.isEmpty() && uri != null && !uri.isEmpty() && updatePath != null && !updatePath.isEmpty()) {
                            Intent updaterIntent = new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All extras from the downloader, including the autoplay ones, are
                                // copied first. The three puts that follow then set the updater's
                                // own keys.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUDIO_CACHE_FILENAME", cacheFileName);
                            updaterIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY", uri);
                            updaterIntent.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PATH", updatePath);
                            // The updater's outcome comes back through AudioCacheUpdaterReceiver.
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
                return;
            }
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrentFile || AudioCacheService.this.currentMap.hasItem(uri))) {
                    // Both counts default to 0 when the extra is missing.
                    long progressBytes = intent.getLongExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TOTAL_BYTES", 0L);
                    String toPath = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH");
                    // Show only the file name part of the target path
                    String fileName = "";
                    // Keeps only the text after the last '/', or after the last '\' if there is no
                    // '/'. For example, "/data/cache/abc.mp3" gives "abc.mp3", and a path with
                    // neither separator is shown whole.
                    if (toPath != null) {
                        int separator = toPath.lastIndexOf('/');
                        if (separator < 0) {
                            separator = toPath.lastIndexOf('\\');
                        }
                        if (separator >= 0) {
                            fileName = toPath.substring(separator + 1);
                        } else {
                            fileName = toPath;
                        }
                    }
                    // Updates the notification in place under the same id that startForeground
                    // used. The byte counts are cast to int for setProgress.
                    Notification notification = AudioCacheService.this.getNotificationBuilder().setContentText(fileName).setProgress((int) totalBytes, (int) progressBytes, false).build();
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.currentMap.hasItem(uri)) {
                        // The map records CANCELLED, but this branch sends no broadcast.
                        AudioCacheService.this.currentMap.setStatus(uri, CacheItem.CacheStatus.CANCELLED);
                    }
                    // A download tracked for another cache file ends here too.
                    if (isCurrentFile || AudioCacheService.this.isDownloading(uri)) {
                        if (AudioCacheService.this.downloadingUrls != null) {
                            AudioCacheService.this.downloadingUrls.remove(uri);
                            if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                                AudioCacheService.this.downloadingUrls = null;
                            }
                        }
                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
                return;
            }
            if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.currentMap.hasItem(uri)) {
                        // The map records ERROR before the error broadcast goes out.
                        AudioCacheService.this.currentMap.setStatus(uri, CacheItem.CacheStatus.ERROR);
                        String errorMessage = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ERROR_MESSAGE");
                        // Without a message the generic error is sent. Otherwise the message goes in
                        // ERROR_MESSAGE and the URI in the FILE extra.
                        if (errorMessage == null || errorMessage.length() <= 0) {
                            AudioCacheService.this.broadcastError();
                        } else {
                            AudioCacheService.this.broadcastErrorMessage(uri, errorMessage);
                        }
                    }
                    // A download tracked for another cache file ends here too.
                    if (isCurrentFile || AudioCacheService.this.isDownloading(uri)) {
                        if (AudioCacheService.this.downloadingUrls != null) {
                            AudioCacheService.this.downloadingUrls.remove(uri);
                            if (AudioCacheService.this.downloadingUrls.isEmpty()) {
                                AudioCacheService.this.downloadingUrls = null;
                            }
                        }
                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
