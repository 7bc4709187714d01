/*
 * Callback that takes the title and path from the stored AudioItem and the artist, album and genre
 * from the delivered TrackInfo, then refreshes the view and shows dialog 2 in place of dialog 3.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Callback that applies received track information to the player screen
 * and displays the track info dialog.
 */
final class TrackInfoListener implements TrackInfoCallback {
    final Audio252271 audio;
    final AudioItem item;

    TrackInfoListener(Audio252271 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3);

        Audio252271.clearTrackInfo(audio);

        audio.title = item.title;

        // A null trackInfo is accepted and blanks the three fields instead of failing.
        if (trackInfo == null) {
            audio.artist = "";
            audio.album = "";
            audio.genre = "";
        }
        else {
            audio.artist = trackInfo.artist;
            audio.album = trackInfo.album;
            audio.genre = trackInfo.genre;
        }

        audio.extra = "";
        audio.path = item.path;

        Audio252271.updateTrackInfoView(audio);

        audio.infoReady = true;

        // Called only after the fields are filled and infoReady is set, unlike in
        // ShowTrackInfoTask.
        Audio252271.prepareInfoDialog(audio);
        audio.showDialog(2);
    }
}
