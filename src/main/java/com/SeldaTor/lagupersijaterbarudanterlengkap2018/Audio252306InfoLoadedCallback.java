/*
 * A TrackInfoCallback that, on receiving track info for one AudioItem, clears the owner's pending
 * load task and item, removes dialog 3 and stops the blinking text. It then copies the title and
 * description from the item, and the artist, album and year from the info. Finally it resets the
 * scroll position and shows dialog 2 with these values.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252306InfoLoadedCallback implements TrackInfoCallback {
    final Audio252306 owner;
    final AudioItem item;

    Audio252306InfoLoadedCallback(Audio252306 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.loadTask = null;
        this.owner.pendingItem = null;
        this.owner.removeDialog(3);
        this.owner.stopBlinkingText();
        this.owner.trackInfoTitle = this.item.title;
        // A null trackInfo still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The fields are set before showDialog(2), so the dialog shows them.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
