/*
 * Receives the tag lookup's result for one AudioItem and turns it into the Audio252281 screen's
 * track-info state. It first clears trackInfoTask and pendingItem and removes the progress dialog.
 * It then fills the title and description from the item and the three tag fields from the result,
 * and ends by showing the web-page dialog.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281InfoLoadedCallback implements TrackInfoCallback {
    final Audio252281 activity;
    final AudioItem item;

    Audio252281InfoLoadedCallback(Audio252281 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. The state is reset first, and every field
        // is filled before dialog 2 reads it.
        this.activity.trackInfoTask = null;
        this.activity.pendingItem = null;
        this.activity.removeDialog(Audio252281.DIALOG_PROGRESS);
        this.activity.stopBlinkingTime();
        this.activity.trackInfoTitle = this.item.title;
        // A null result, as AssetMetadataTask gives when the asset can't be read or has no tags,
        // sets empty strings rather than null for artist, album and year.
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
        this.activity.showDialog(Audio252281.DIALOG_WEB_PAGE);
    }
}
