/*
 * Runnable that shows dialog 2 for an AudioItem using only the item's own title and description,
 * with artist, album, year and shoutcast set to empty strings.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoFallbackRunnable implements Runnable {

    final AudioItem          item;
    final Audio252297            audio;

    TrackInfoFallbackRunnable(final Audio252297 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the fields cleared before the new values are assigned and
        // showTrackFields is called.
        audio.removeDialog(3);
        audio.clearTrackFields();


        audio.setTrackPackageName();
        
        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.description;

        audio.showTrackFields();

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
