package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A player module's playlist: its tracks and the metadata that the PlaylistManagers carry over.
 */
class Playlist {
    final String id;
    String name;
    String title;
    String author;
    String description;
    String settings;
    String category;
    String source;
    String artwork;
    /** With baseUrl, urlSuffix and fileSuffix set, a track's URL is baseUrl + file + fileSuffix + urlSuffix. */
    String baseUrl;
    String urlSuffix;
    String fileSuffix;
    /** The type of the tracks whose own type is empty. */
    String mediaType;
    final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id) {
        this.id = id;
    }

    /**
     * Every metadata field of a playlist: its String fields other than the id.
     */
    private static List<Field> metadataFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : Playlist.class.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void copyMetadata(Playlist from, Playlist to) {
        try {
            for (Field field : metadataFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads and writes a playlist, with the time it was saved, as an app file.
     */
    static final class PlaylistLoader {
        enum State {
            PENDING,
            RUNNING,
            FINISHED,
            FAILED,
            CANCELLED
        }

        /** Set to CANCELLED from another thread to stop a read. */
        volatile State state = State.PENDING;
        /** When the playlist read was saved, in milliseconds since the epoch. */
        long timestamp;
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        boolean isPending() {
            return state == State.PENDING;
        }

        boolean isRunning() {
            return state == State.RUNNING;
        }

        boolean isCancelled() {
            return state == State.CANCELLED;
        }

        /**
         * True when the file was read but held no playlist.
         */
        boolean hasError() {
            return state == State.FAILED;
        }

        Playlist toPlaylist(Context context) {
            return playlist;
        }

        /**
         * A missing file is a FileNotFoundException; a file that holds no playlist leaves
         * hasError() true.
         */
        void read(Context context, String filename) throws IOException {
            state = State.RUNNING;
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null && state != State.CANCELLED; ) {
                    text.append(line).append('\n');
                }
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            }
            if (state == State.CANCELLED) {
                return;
            }
            try {
                JSONObject json = new JSONObject(text.toString());
                JSONObject saved = json.getJSONObject("playlist");
                Playlist read = new Playlist(saved.getString("id"));
                for (Field field : metadataFields()) {
                    field.set(read, saved.optString(field.getName(), null));
                }
                JSONArray tracks = saved.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("file"), track.optString("title"),
                            track.optString("description"), track.optString("type"));
                    item.fileSize = track.optLong("fileSize");
                    read.tracks.add(item);
                }
                timestamp = json.getLong("timestamp");
                playlist = read;
                state = State.FINISHED;
            } catch (JSONException | IllegalAccessException e) {
                e.printStackTrace();
                state = State.FAILED;
            }
        }

        void write(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                JSONObject saved = new JSONObject().put("id", playlist.id);
                for (Field field : metadataFields()) {
                    saved.put(field.getName(), field.get(playlist));
                }
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONObject().put("file", item.file).put("title", item.title)
                            .put("description", item.description).put("type", item.type)
                            .put("fileSize", item.fileSize));
                }
                saved.put("tracks", tracks);
                timestamp = System.currentTimeMillis();
                out.write(new JSONObject().put("timestamp", timestamp).put("playlist", saved).toString()
                        .getBytes(StandardCharsets.UTF_8));
                state = State.FINISHED;
            } catch (JSONException | IllegalAccessException e) {
                state = State.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            }
        }
    }

    /**
     * Builds a playlist from string arrays of tracks, keeping the id and the metadata set on it.
     */
    static final class PlaylistExpander extends Playlist {
        private volatile PlaylistLoader.State state = PlaylistLoader.State.PENDING;

        PlaylistExpander(String id, String name) {
            super(id);
            this.name = name;
        }

        /**
         * The new playlist starts with these tracks.
         */
        PlaylistExpander(String id, List<AudioItem> tracks) {
            super(id);
            this.tracks.addAll(tracks);
        }

        void cancel() {
            state = PlaylistLoader.State.CANCELLED;
        }

        boolean isCancelled() {
            return state == PlaylistLoader.State.CANCELLED;
        }

        boolean isPending() {
            return state == PlaylistLoader.State.PENDING;
        }

        boolean isRunning() {
            return state == PlaylistLoader.State.RUNNING;
        }

        /**
         * Adds a track for each row i of the arrays (file, title, description, track type); a
         * cancel stops it between two tracks.
         */
        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = PlaylistLoader.State.RUNNING;
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                String file = files[i] + (fileSuffix != null ? fileSuffix : "");
                if (baseUrl != null) {
                    file = baseUrl + file + (urlSuffix != null ? urlSuffix : "");
                }
                String type = types[i].length() > 0 || mediaType == null ? types[i] : mediaType;
                tracks.add(new AudioItem(file, titles[i], descriptions[i], type));
            }
            if (!isCancelled()) {
                state = PlaylistLoader.State.FINISHED;
            }
            return this;
        }

        /**
         * The expanded playlist, or null once cancelled.
         */
        Playlist build() {
            if (isCancelled()) {
                return null;
            }
            Playlist playlist = new Playlist(id);
            copyMetadata(this, playlist);
            playlist.tracks.addAll(tracks);
            return playlist;
        }
    }
}
