/*
 * Callback that fills the activity's track-info fields when info arrives and shows dialog 2 after
 * removing dialog 3.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252268InfoLoadedCallback implements TrackInfoCallback {
    final Audio252268 activity;
    final AudioItem item;

    Audio252268InfoLoadedCallback(final Audio252268 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Both references are cleared so the activity no longer holds the finished task or its
        // item.
        this.activity.metadataTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.removeDialog(3);
        this.activity.stopBlinking();
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album and year come from trackInfo only when it is non-null; title and
        // description always come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
