/*
 * Takes the result of a TrackInfo lookup for one AudioItem, fills the track fields of Audio252297
 * from it, then removes dialog 3 and shows dialog 2; title and description come from the item on
 * both paths.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoResultCallback implements TrackInfoCallback {

    final AudioItem          item;
    final Audio252297            audio;

    TrackInfoResultCallback(final Audio252297 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.clearTrackFields();
        audio.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            audio.trackArtist = trackInfo.artist;
            audio.trackAlbum = trackInfo.album;
            audio.trackYear = trackInfo.year;
        }
        else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.description;

        audio.showTrackFields();

        audio.showingTrackInfo = true;

        // Unlike TrackInfoFallbackRunnable, the package name is set after the fields are shown,
        // just before the dialog opens.
        audio.setTrackPackageName();
        audio.showDialog(2);
    }
}
