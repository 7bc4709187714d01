package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audio252292 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio252292 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Artist, album, year and Shoutcast
     * are blank.
     */
    @Override
    public final void run()
    {
        // Dialog 3 is removed first, as in TrackInfoLoadCallback.
        owner.removeDialog(3);

        owner.clearTrackInfoState();
        owner.refreshTrackInfoFields();

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";owner.trackInfoAlbum = "";owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
