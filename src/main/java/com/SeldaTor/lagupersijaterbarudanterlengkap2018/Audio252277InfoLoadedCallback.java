/*
 * Takes a track-info result for an item on Audio252277. It clears the running task and the pending
 * item, removes dialog 3, stops blinking, then opens dialog 2 with the fields filled.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277InfoLoadedCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277InfoLoadedCallback(Audio252277 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.infoLoadTask = null;
        this.owner.pendingInfoItem = null;
        this.owner.removeDialog(3);
        this.owner.stopBlink();
        // A non-empty tag title is added after the item title, with two line separators between
        // them. For example, item "Intro" and tag "Live" give "Intro", a blank line, then "Live".
        // Otherwise the item title stands alone.
        this.owner.infoTitle = trackInfo != null && trackInfo.title != null && trackInfo.title.length() > 0 ? this.item.title + System.getProperty("line.separator") + System.getProperty("line.separator") + trackInfo.title : this.item.title;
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
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
