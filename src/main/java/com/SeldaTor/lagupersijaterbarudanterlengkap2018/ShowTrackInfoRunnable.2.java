/*
 * Fills the track-info fields of an Audio252270 from an AudioItem's own title and description. It
 * leaves the artist, album, year and shoutcast fields empty, then removes dialog 3 and shows
 * dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio252270 outer;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio252270 audio5213, AudioItem audioItem) {
        outer = audio5213;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audio252270.access$5300(outer);
        Audio252270.access$5500(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        Audio252270.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
