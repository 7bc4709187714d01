/*
 * Fills the track-info fields of an Audio252270 from an AudioItem and a looked-up TrackInfo, then
 * removes dialog 3 and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoDialogCallback implements TrackInfoCallback {
    final Audio252270 outer;
    final AudioItem item;

    TrackInfoDialogCallback(Audio252270 audio5213, AudioItem audioItem) {
        outer = audio5213;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
            outer.removeDialog(3);
            Audio252270.access$5300(outer);
            outer.trackTitle = item.title;
            // A null TrackInfo is accepted: artist, album and year become empty strings, and the
            // dialog still opens with the item's title and description.
            if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
                outer.trackAlbum = trackInfo.album;
                outer.trackYear = trackInfo.year;
            } else {
                outer.trackArtist = "";
                outer.trackAlbum = "";
                outer.trackYear = "";
        }
            outer.trackShoutcast = "";
            outer.trackDescription = item.description;
            Audio252270.access$5100(outer);
            outer.showingTrackInfo = true;
            Audio252270.access$5500(outer);
            outer.showDialog(2);
    }
}
