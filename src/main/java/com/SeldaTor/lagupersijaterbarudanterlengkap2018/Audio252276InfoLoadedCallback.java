/*
 * Handles the result of loading tag info for one AudioItem on Audio252276. It clears the pending
 * load state, closes dialog 3 and stops the time blink. It then fills the activity's track-info
 * fields, with blanks when no info arrived, and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276InfoLoadedCallback implements TrackInfoCallback {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276InfoLoadedCallback(Audio252276 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.infoLoadTask = null;
        this.audio.gettingTrackInfoItem = null;
        this.audio.removeDialog(3);
        this.audio.stopTimeBlink();
        // An empty tag title falls back to the item title.
        this.audio.trackInfoTitle = trackInfo != null && trackInfo.title != null && trackInfo.title.length() > 0 ? trackInfo.title : this.item.title;
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.artist;
            this.audio.trackInfoAlbum = trackInfo.album;
            this.audio.trackInfoYear = trackInfo.year;
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The description always comes from the item rather than the tags, and the scroll position
        // is reset to zero so the dialog opens at the top.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.description;
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
