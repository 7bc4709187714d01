/*
 * Receives the track info result for one AudioItem and hands it to the activity: it clears the
 * pending request, closes dialog 3, stops the time blink, fills the activity's track fields from
 * the item and the result, then opens dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252296InfoLoadedCallback
    implements TrackInfoCallback
{

    final Audio252296 activity;
    final AudioItem item;

    Audio252296InfoLoadedCallback(Audio252296 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.removeDialog(3);
        activity.stopTimeBlink();
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if(trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackYear = trackInfo.year;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }


}
