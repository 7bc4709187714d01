package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Shows track information about the selected track in the current playlist. Only the track's
 * title and description are filled in; the other strings are all blank.
 */
final class Audio252309ShowTrackInfoTask implements Runnable
{
    final Audio252309 audio;
    final AudioItem item;

    Audio252309ShowTrackInfoTask(final Audio252309 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.stopBlinking();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
