/*
 * Callback that ends one item's track info lookup by clearing pendingInfoTask and
 * pendingTrackInfoItem, closing dialog 3 and calling stopBlinking before the track fields are
 * refilled.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Shows the track information dialog once the track information for an item is loaded.
 */
final class Audio252309TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Audio252309 audio;
    final AudioItem item;

    Audio252309TrackInfoLoadedCallback(final Audio252309 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        audio.pendingInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.removeDialog(3);
        audio.stopBlinking();
        audio.trackInfoTitle = item.title;
        // Only artist, album and year depend on the result; a null trackInfo sets them to empty
        // strings, while title and description always come from the item.
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
