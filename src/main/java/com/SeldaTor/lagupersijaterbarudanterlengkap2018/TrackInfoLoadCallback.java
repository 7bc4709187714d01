/*
 * Handles a finished track-info lookup: clears the owner's pending task and item, fills the info
 * fields from the item and the result, and swaps dialog 3 for dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoLoadCallback implements TrackInfoCallback
{
    final Audio252292 owner;
    final AudioItem item;

    TrackInfoLoadCallback(Audio252292 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.trackInfoTask = null;
        owner.gettingTrackInfoItem = null;
        owner.removeDialog(3);
        owner.showTimeMarker();

        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year blank, so the item's
        // title and description show either way.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else
        {
            owner.trackInfoArtist = "";owner.trackInfoAlbum = "";owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
