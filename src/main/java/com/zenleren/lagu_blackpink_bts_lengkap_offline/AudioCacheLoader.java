package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file FILENAME into a new map, registers it under that name and broadcasts
 * LOADED; FILE_NOT_FOUND or ERROR when it cannot. Each broadcast carries FILENAME and
 * MERGE_AND_DELETE as asked.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME");
        String result;
        try {
            AudioCacheService.registerMap(fileName, AudioCacheMap.load(this, fileName));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FILENAME", fileName);
        broadcast.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
