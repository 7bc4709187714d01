/*
 * Runnable that closes dialog 3, hides the loading state and resets the playback view. It then
 * fills the activity with the track's title and description, leaving artist, album and year empty,
 * refreshes the details and opens dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252264StartRunnable implements Runnable {
    
    private final Audio252264 audioActivity;
    private final AudioItem track;
    
    Audio252264StartRunnable(Audio252264 audioActivity, AudioItem track) {
        this.audioActivity = audioActivity;
        this.track = track;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.hideLoadingState();
        audioActivity.resetPlaybackView();
        audioActivity.trackInfoTitle = track.title;
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = track.description;
        audioActivity.refreshTrackDetails();
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
