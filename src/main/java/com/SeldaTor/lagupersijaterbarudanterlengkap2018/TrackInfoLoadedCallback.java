package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoLoadedCallback
        implements TrackInfoCallback {
    final AudioItem item;
    final Audio252283 owner;

    TrackInfoLoadedCallback(final Audio252283 owner,
                            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 opens. A null trackInfo blanks artist, album and
        // year, so values from the previous track are not shown.
        owner.removeDialog(3);
        owner.stopTimeBlink();
        owner.trackTitle = item.title;

        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }

        // All fields are set before the views refresh and the dialog opens.
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.refreshTrackList();
        owner.showingTrackInfo = true;
        owner.updateTrackInfoViews();
        owner.showDialog(2);
    }
}
