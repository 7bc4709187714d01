package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * The status line a Shoutcast v1 server gives in its 7.html page: listener counts, whether the
 * source is online, the bitrate and the song now playing. StreamInfoTask makes these.
 */
public final class TrackMetadata {

    // The one "no data" value. Callers compare it by reference, so empty() always returns it.
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    // 0 when the stream source is offline.
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    TrackMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }

    // Never null; "" when the server names no song.
    public String getSongTitle() {
        return songTitle;
    }
}
