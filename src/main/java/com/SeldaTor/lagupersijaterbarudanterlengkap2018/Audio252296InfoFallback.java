/*
 * Runnable that shows the track info dialog for one item without any lookup result: after closing
 * dialog 3 and calling stopTimeBlink, it takes title and description from the item and blanks
 * artist, album, year and shoutcast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252296InfoFallback
    implements Runnable
{

    final Audio252296 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.stopTimeBlink();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio252296InfoFallback(Audio252296 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
