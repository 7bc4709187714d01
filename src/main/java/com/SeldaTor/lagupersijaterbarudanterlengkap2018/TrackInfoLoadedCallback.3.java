package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Shows the track information dialog once the track information for an item is loaded.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Audio252309 audio;
    final AudioItem item;

    TrackInfoLoadedCallback(final Audio252309 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // The fields are set and updateTrackInfoViews runs before showDialog(2). Moving showDialog
        // earlier would show the dialog before its views are updated.
        audio.removeDialog(3);
        audio.stopBlinking(audio);
        audio.trackInfoTitle = item.title;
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
        audio.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
