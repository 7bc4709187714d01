/*
 * Handles a finished track-info lookup by clearing the activity's pending-lookup fields, closing
 * dialog 3 and stopping the blinking. It copies the track's title and description and the
 * looked-up artist, album and year into the activity, then opens dialog 2 scrolled to the top.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252263InfoCallback implements TrackInfoCallback {
    
    private final Audio252263 audioActivity;
    private final AudioItem track;
    
    Audio252263InfoCallback(Audio252263 audioActivity, AudioItem track) {
        this.audioActivity = audioActivity;
        this.track = track;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioActivity.pendingInfoTask = null;
        audioActivity.gettingInfoItem = null;
        audioActivity.removeDialog(3);
        audioActivity.stopBlinking();
        audioActivity.trackInfoTitle = track.title;
        // A null result still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            audioActivity.trackInfoArtist = info.artist;
            audioActivity.trackInfoAlbum = info.album;
            audioActivity.trackInfoYear = info.year;
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = track.description;
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
