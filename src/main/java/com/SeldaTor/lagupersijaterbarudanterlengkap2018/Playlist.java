/*
 * Keeps an ordered list of AudioItems with a parallel play order and moves a current index through
 * them by that order, following the shuffle and repeat modes. PlaylistExpander gathers four
 * parallel string arrays and the descriptive fields, and build() turns each array position into an
 * AudioItem, keeps the wanted current index only if it names a built track, and shuffles last.
 * PlaylistLoader writes a playlist's fields, items and order to a private JSON file stamped with
 * the save time. It reads the file back in two steps: load() parses the file and its timestamp,
 * then getPlaylist() rebuilds the Playlist from that parsed object, so load() has to succeed
 * first. addItem is the one place items grow, and it grows order with it.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A list of audio tracks with its current track, play order, and shuffle and repeat modes. A
 * PlaylistExpander makes one from the four track arrays; a PlaylistLoader saves and loads it.
 */
public class Playlist {

    /**
     * SEQUENTIAL plays items in list order; SHUFFLE plays them in the order held in the order
     * array.
     */
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    // MANUAL always moves; AUTOMATIC (a track's end) follows the repeat mode.
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /**
     * Only value stored on an expander; build() does not read it.
     */
    public enum PlaylistSource { AUTOMATIC }

    // Identity: the key path (also the asset folder) and its owner
    public String id;
    public String title;
    public String folder;

    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Not set by the expander; it is saved and loaded by PlaylistLoader by its enum name.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /**
     * -1 means no current track; getItem and getCurrentItem then return null.
     */
    public int currentIndex = -1;

    // Descriptive fields, kept and saved with the playlist
    public String description;
    public String author;
    public String category;
    public String artwork;
    public String link;
    public String version;
    public String created;
    public String subtitle;
    public String language;
    public String album;
    public String year;
    public String trackType;

    // The arrays the tracks were made from
    public String[] fileSet = new String[0];
    public String[] titleSet = new String[0];
    public String[] descriptionSet = new String[0];
    public String[] trackTypeSet = new String[0];

    /**
     * Only addItem adds to this list, and it appends the matching entry to order at the same time.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    // Play order in shuffle mode: indexes into items
    private int[] order = new int[0];

    /**
     * Package-private: playlists are made by PlaylistExpander.build() or
     * PlaylistLoader.getPlaylist().
     */
    Playlist() {
    }

    /**
     * A playlist is expandable (loaded or expanded by its PlaylistManager) when its resource
     * arrays specify any tracks.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        // Titles and descriptions are not checked, only the files and types arrays.
        return res.getStringArray(typesRes).length > 0 && res.getStringArray(filesRes).length > 0;
    }

    // Called before comparing playlists; comparisons keep no state, so there is nothing to prepare.
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public AudioItem getItem(int index) {
        // Any index outside 0..size()-1, including -1, gives null instead of an exception.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        // An invalid index is never current, even when currentIndex holds the same out-of-range
        // value.
        return isValidIndex(index) && index == currentIndex;
    }

    // Index of this very item, -1 if absent
    public int indexOf(AudioItem item) {
        // Matches by equals on the list, so it finds this item, not one with the same uri;
        // indexOfUri compares uris.
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri matches the first item
            // whose uri is null.
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    public String getUrl(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /**
     * Moves to the next track in play order. At the end a manual move wraps; an automatic one
     * wraps with ALL_TRACKS and stops (returns false) with OFF. ONE_TRACK repeats automatically.
     */
    public boolean advance(AdvanceMode mode) {
        // With no items nothing moves, for either mode.
        if (items.isEmpty()) {
            return false;
        }
        // Needs a valid current track: with currentIndex -1, ONE_TRACK falls through and picks a
        // track like the other modes.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // When there is no current track playPosition() returns -1, so this is 0 and the first
        // track in play order is chosen.
        int position = playPosition() + 1;
        // Example: three items in sequential order, currentIndex 2, so position is 3; AUTOMATIC
        // with OFF returns false and leaves the index at 2, while MANUAL or ALL_TRACKS move to
        // position 0, track 0.
        if (position == items.size()) {
            if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        // Positions are in play order; trackAt turns one into an index into items.
        currentIndex = trackAt(position);
        return true;
    }

    // Moves to the previous track in play order, wrapping at the start.
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current track this is -2, so like position -1 it wraps to the last track in play
        // order.
        int position = playPosition() - 1;
        currentIndex = trackAt(position < 0 ? items.size() - 1 : position);
        return true;
    }

    // New random play order, used while shuffleMode is SHUFFLE
    public void shuffle() {
        Random random = new Random();
        // Fisher-Yates: each pass swaps position i with a random position from 0 to i, so every
        // permutation of order is equally likely. It only moves entries, so order keeps the same
        // set of item indexes.
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
    }

    // The very same playlist object
    public boolean isEqualTo(Object other) {
        return this == other;
    }

    // The same logical playlist: same key and owner
    public boolean isSamePlaylist(Playlist other) {
        // Compares key (id) and owner (title) only; the tracks may differ, see hasSameOrder.
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(title, other.title);
    }

    // Both play the same tracks in the same order
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Walks both lists by play position, so two playlists with equal items but different
            // shuffle orders are not the same order.
            if (!AudioItem.areSame(items.get(trackAt(i)), other.items.get(other.trackAt(i)))) {
                return false;
            }
        }
        return true;
    }

    private int trackAt(int position) {
        // In SEQUENTIAL mode order is ignored, so a shuffled order stays stored and is used again
        // if the mode returns to SHUFFLE.
        return (shuffleMode == ShuffleMode.SHUFFLE) ? order[position] : position;
    }

    // Position of the current track in play order, -1 if none
    private int playPosition() {
        for (int i = 0; i < items.size(); i++) {
            // Linear search over positions, as the current index is stored as an item index, not a
            // play position.
            if (trackAt(i) == currentIndex) {
                return i;
            }
        }
        return -1;
    }

    private void addItem(AudioItem item) {
        items.add(item);
        // Arrays are fixed in size, so order is copied into one a slot longer; the new item's
        // index order.length is put at the end, so an unshuffled order stays 0, 1, 2, and so on.
        int[] longer = new int[order.length + 1];
        System.arraycopy(order, 0, longer, 0, order.length);
        longer[order.length] = order.length;
        order = longer;
    }

    private static String[] concat(String[] a, String[] b) {
        // Example: a of length 2 and b of length 3 give five entries, a's first and then b's.
        String[] both = new String[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /**
     * Builds a playlist. A screen sets path (the key, which is also the asset folder) and id (its
     * class name); a PlaylistManager passes both to the (path, id) constructor. Tracks come from
     * the four parallel arrays files, titles, descriptions and types (AudioItem.TrackType names).
     */
    public static class PlaylistExpander {
        /**
         * Becomes the playlist's id and folder in build(); id becomes its title.
         */
        public String path;
        public String id;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        /**
         * Wanted start track; build() keeps it only when it falls inside the built list, so -1 or
         * too large leaves -1.
         */
        public int currentIndex = -1;

        public String description;
        public String author;
        public String category;
        public String artwork;
        public String link;
        public String version;
        public String created;
        public String subtitle;
        public String language;
        public String album;
        public String year;
        public String trackType;

        public String[] fileSet = new String[0];
        public String[] titleSet = new String[0];
        public String[] descriptionSet = new String[0];
        public String[] trackTypeSet = new String[0];

        /**
         * Volatile so that another thread can read progress and set a cancel while build() runs.
         */
        private volatile boolean started;
        private volatile boolean finished;
        private volatile boolean cancelled;

        // The context is not kept: tracks from resources take their own.
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String path, String id) {
            this.path = path;
            this.id = id;
        }

        public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            // The four arrays are read from resources and appended in the order files, titles,
            // descriptions, types.
            return expand(res.getStringArray(filesRes), res.getStringArray(titlesRes), res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        // Adds the tracks to those already set
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // Calling expand again appends, so a second batch of tracks follows the first at the
            // higher indexes.
            started = true;
            fileSet = concat(fileSet, files);
            titleSet = concat(titleSet, titles);
            descriptionSet = concat(descriptionSet, descriptions);
            trackTypeSet = concat(trackTypeSet, types);
            return this;
        }

        public Playlist build() {
            started = true;
            Playlist playlist = new Playlist();
            // path serves as both the key and the asset folder, while the expander's id becomes
            // the title.
            playlist.id = path;
            playlist.folder = path;
            playlist.title = id;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.artwork = artwork;
            playlist.link = link;
            playlist.version = version;
            playlist.created = created;
            playlist.subtitle = subtitle;
            playlist.language = language;
            playlist.album = album;
            playlist.year = year;
            playlist.trackType = trackType;
            playlist.fileSet = fileSet;
            playlist.titleSet = titleSet;
            playlist.descriptionSet = descriptionSet;
            playlist.trackTypeSet = trackTypeSet;
            // Reads titleSet, descriptionSet and trackTypeSet at the same index as fileSet, so
            // each must be at least as long as fileSet; a type that is not an AudioItem.TrackType
            // name makes valueOf throw IllegalArgumentException. A cancel stops the loop, and the
            // playlist is returned with the tracks added up to then.
            for (int i = 0; i < fileSet.length && !cancelled; i++) {
                playlist.addItem(new AudioItem(fileSet[i], titleSet[i], descriptionSet[i], AudioItem.TrackType.valueOf(trackTypeSet[i])));
            }
            // Checked after the items are added, since before that every index would be invalid.
            if (playlist.isValidIndex(currentIndex)) {
                playlist.currentIndex = currentIndex;
            }
            // Done last, so the order covers every built item; currentIndex is an item index and
            // stays on the same track.
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            // Set on cancellation too, so isRunning() turns false once build() returns.
            finished = true;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        // Not started yet
        public boolean isPending() {
            return !started;
        }

        // Started and not finished
        public boolean isRunning() {
            return started && !finished;
        }
    }

    /**
     * Saves a playlist as JSON in the app's files, with its save time, and loads it back: load()
     * reads the file and its timestamp, getPlaylist() makes the playlist. The state may be set to
     * CANCELLED from another thread.
     */
    public static class PlaylistLoader {

        /**
         * Values the loader uses: LOADING, SAVING, then DONE or FAILED; CANCELLED is set only from
         * outside and done() keeps it.
         */
        public enum LoaderState { IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so that a CANCELLED written by another thread is seen by done() and the query
         * methods.
         */
        public volatile LoaderState state = LoaderState.IDLE;
        /**
         * Milliseconds since the epoch at which the file was saved, as read by load().
         */
        public long timestamp;

        /**
         * Set only by the one-argument constructor; save() needs it, getPlaylist() ignores it.
         */
        private Playlist playlist;
        /**
         * Set by load() and read by getPlaylist().
         */
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        // Throws FileNotFoundException when there is no such file.
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.LOADING;
            // openFileInput looks in the app's private files directory, the same place save()
            // writes.
            InputStream in = context.openFileInput(filename);
            try {
                // The whole file is collected as bytes before decoding, so a UTF-8 character split
                // across two reads is decoded whole.
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                json = new JSONObject(text.toString("UTF-8"));
                // A file without a numeric timestamp throws JSONException here and fails the load.
                timestamp = json.getLong("timestamp");
                done();
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            } finally {
                in.close();
            }
        }

        public Playlist getPlaylist(Context context) throws IOException {
            try {
                Playlist p = new Playlist();
                // org.json drops a key put with a null value, so a field that was null at save
                // time is missing here and optString gives back null.
                p.id = json.optString("id", null);
                p.title = json.optString("title", null);
                p.folder = json.optString("folder", null);
                // These keys are always written by save(); a missing one throws JSONException,
                // which is rethrown as IOException after the state is set to FAILED.
                p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                p.playerState = AudioService.PlaybackState.valueOf(json.getString("playerState"));
                p.description = json.optString("description", null);
                p.author = json.optString("author", null);
                p.category = json.optString("category", null);
                p.artwork = json.optString("artwork", null);
                p.link = json.optString("link", null);
                p.version = json.optString("version", null);
                p.created = json.optString("created", null);
                p.subtitle = json.optString("subtitle", null);
                p.language = json.optString("language", null);
                p.album = json.optString("album", null);
                p.year = json.optString("year", null);
                p.trackType = json.optString("trackType", null);
                p.fileSet = strings(json.getJSONArray("fileSet"));
                p.titleSet = strings(json.getJSONArray("titleSet"));
                p.descriptionSet = strings(json.getJSONArray("descriptionSet"));
                p.trackTypeSet = strings(json.getJSONArray("trackTypeSet"));
                // Items are rebuilt with addItem, which leaves order as 0, 1, 2, and so on until
                // the saved order is copied in below.
                JSONArray list = json.getJSONArray("items");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    AudioItem item = new AudioItem(o.optString("uri", null), o.optString("title", null), o.optString("description", null), AudioItem.TrackType.valueOf(o.getString("type")));
                    item.album = o.optString("album", null);
                    item.artist = o.optString("artist", null);
                    item.year = o.optString("year", null);
                    p.addItem(item);
                }
                JSONArray order = json.getJSONArray("order");
                // Each saved entry is written over the order that addItem built, so the shuffled
                // play order comes back as saved.
                for (int i = 0; i < order.length(); i++) {
                    p.order[i] = order.getInt(i);
                }
                // Set without a range check, as saved.
                p.currentIndex = json.getInt("currentIndex");
                return p;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            // The save time goes into the file, which load() reads back into timestamp.
            state = LoaderState.SAVING;
            Playlist p = playlist;
            try {
                JSONObject o = new JSONObject();
                o.put("timestamp", System.currentTimeMillis());
                o.put("id", p.id);
                o.put("title", p.title);
                o.put("folder", p.folder);
                o.put("shuffleMode", p.shuffleMode.name());
                o.put("repeatMode", p.repeatMode.name());
                // Enums are stored by name() and read back with valueOf, so renaming a constant
                // breaks older files.
                o.put("playerState", p.playerState.name());
                o.put("currentIndex", p.currentIndex);
                o.put("description", p.description);
                o.put("author", p.author);
                o.put("category", p.category);
                o.put("artwork", p.artwork);
                o.put("link", p.link);
                o.put("version", p.version);
                o.put("created", p.created);
                o.put("subtitle", p.subtitle);
                o.put("language", p.language);
                o.put("album", p.album);
                o.put("year", p.year);
                o.put("trackType", p.trackType);
                o.put("fileSet", new JSONArray(p.fileSet));
                o.put("titleSet", new JSONArray(p.titleSet));
                o.put("descriptionSet", new JSONArray(p.descriptionSet));
                o.put("trackTypeSet", new JSONArray(p.trackTypeSet));
                JSONArray list = new JSONArray();
                for (AudioItem item : p.items) {
                    // Null album, artist or year values are dropped from the object by put and
                    // come back as null on loading.
                    list.put(new JSONObject().put("uri", item.uri).put("title", item.title).put("description", item.description)
                            .put("album", item.album).put("artist", item.artist).put("year", item.year).put("type", item.type.name()));
                }
                o.put("items", list);
                o.put("order", new JSONArray(p.order));
                // MODE_PRIVATE replaces any file of that name, so each save holds only the latest
                // playlist.
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(o.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // Runs only after the stream is closed, so DONE means the whole file was written.
                done();
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
        }

        // A cancel that came meanwhile stays.
        private void done() {
            // Example: if another thread sets CANCELLED while load() is reading, the state stays
            // CANCELLED after the read ends instead of becoming DONE.
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        private static String[] strings(JSONArray array) throws JSONException {
            // getString fails on a null entry, so an entry that was null at save time fails the
            // load.
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getString(i);
            }
            return result;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }
    }
}
