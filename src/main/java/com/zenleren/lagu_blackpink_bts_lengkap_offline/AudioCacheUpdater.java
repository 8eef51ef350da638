/*
 * Records a finished download in the offline cache index and writes it to disk, running as a
 * foreground service like AudioCacheSaver. It prefers the map that AudioCacheService has
 * registered under the file name, so the change lands in the same object that getRegisteredMap
 * hands out. When no map is registered it reads the file, or starts an empty map if the file is
 * missing. Every SET_DOWNLOADED request ends in exactly one broadcast.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in another cache file: SET_DOWNLOADED marks KEY downloaded at PATH
 * in the cache file AUDIO_CACHE_FILENAME and saves it, then broadcasts SAVED or ERROR with the
 * request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shares the saver's notification id, so both services show the same download notification
        // while they work.
        AudioCacheSaver.showForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action returns early and sends no broadcast at all.
        if (!"com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY");
        String path = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PATH");
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getRegisteredMap(fileName);
            if (map == null) {
                try {
                    map = AudioCacheMap.load(this, fileName);
                } catch (FileNotFoundException e) {
                    // Only a missing file starts an empty map; a corrupt file is an IOException
                    // that skips the save and reports ERROR.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // Only the file's name is kept, because pathOf rebuilds the full path from
            // getDirectory; a PATH ending in "/audio_cache/ab12.mp3" stores "ab12.mp3".
            map.setFileName(key, new File(path).getName());
            map.setDownloaded(key, true);
            // setStatus also calls the map's statusListener when one is set; a map created here
            // has none.
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            map.save(this, fileName);
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Every extra of the request is passed on, so a listener can match the reply to its
        // request.
        broadcast.putExtras(intent.getExtras());
        broadcast.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.KEY", key);
        broadcast.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PATH", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
