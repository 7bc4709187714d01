/*
 * Takes the result of a track-info lookup for an item, closes the owner's dialog 3, stops the time
 * blink, fills the owner's track fields and opens dialog 2. Missing info falls back to the item's
 * title and empty strings.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252283InfoLoadedCallback
        implements TrackInfoCallback {
    final AudioItem item;
    final Audio252283 owner;

    Audio252283InfoLoadedCallback(final Audio252283 owner,
                            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Clears the owner's references to this finished lookup before the results are shown.
        owner.pendingItem = null;
        owner.trackInfoTask = null;
        owner.removeDialog(3);
        owner.stopTimeBlink();
        // Uses the looked-up title only when it is non-empty; a null trackInfo or an empty title
        // gives item.title.
        owner.trackTitle = trackInfo != null && trackInfo.title != null && trackInfo.title.length() > 0 ? trackInfo.title : item.title;

        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }

        // All fields are set before the dialog opens.
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
