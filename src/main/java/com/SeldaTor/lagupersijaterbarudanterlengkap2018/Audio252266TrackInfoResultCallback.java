/*
 * Takes the TrackInfoCallback result for one AudioItem. It clears the owner's pending load state,
 * removes DIALOG_GETTING_ITEM_INFO, then opens DIALOG_ITEM_INFO with the item's title and
 * description plus any tags that were found.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252266TrackInfoResultCallback implements TrackInfoCallback {
    Audio252266TrackInfoResultCallback(Audio252266 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Both references are nulled first, because this load has finished by the time its result
        // arrives.
        this.owner.infoLoadTask = null;
        this.owner.pendingItem = null;
        this.owner.removeDialog(Audio252266.DIALOG_GETTING_ITEM_INFO);
        this.owner.resetBlinker();
        this.owner.infoTitle = this.item.title;
        // A null result blanks artist, album and year, so values from an earlier track are not
        // shown.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        this.owner.infoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audio252266.DIALOG_ITEM_INFO);
    }

    final Audio252266 owner;
    final AudioItem item;
}
