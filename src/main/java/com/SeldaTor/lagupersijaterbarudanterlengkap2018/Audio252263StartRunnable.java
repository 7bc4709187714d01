/*
 * Runnable that closes dialog 3, stops the blinking and opens dialog 2 scrolled to the top,
 * showing only the track's title and description with artist, album and year empty; unlike the
 * info callback it leaves pendingInfoTask and gettingInfoItem untouched.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252263StartRunnable implements Runnable {
    
    private final Audio252263 audioActivity;
    private final AudioItem track;
    
    Audio252263StartRunnable(Audio252263 audioActivity, AudioItem track) {
        this.audioActivity = audioActivity;
        this.track = track;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.stopBlinking();
        audioActivity.trackInfoTitle = track.title;
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = track.description;
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
