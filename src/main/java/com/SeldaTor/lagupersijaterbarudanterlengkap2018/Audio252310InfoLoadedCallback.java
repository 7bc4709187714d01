/*
 * Takes the result of a track-info lookup for one audio item, clears the activity's pending lookup
 * fields, fills its track-info fields and then shows the Track Info dialog (id 2).
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252310InfoLoadedCallback implements TrackInfoCallback {

    final /* synthetic */ Audio252310 owner;
    final /* synthetic */ AudioItem item;

    Audio252310InfoLoadedCallback(Audio252310 activity, AudioItem str) {
        owner = activity;
        item = str;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {

        owner.metadataTask = null;
        owner.pendingTrackItem = null;
        owner.removeDialog(3); // Fetching Track Info dialog
        owner.startTitleBlink();
        owner.trackInfoTitle = item.title;
        // A null info still shows the dialog: artist, album and year are blanked to empty strings,
        // and the title and description come from the item.
        if (info != null) {

            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;

        } else {

            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2); // Track Info dialog
    }
}
