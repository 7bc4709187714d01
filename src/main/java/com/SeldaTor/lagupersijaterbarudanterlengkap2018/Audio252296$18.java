package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class YieldingPool
    implements Runnable
{

    final Audio252296 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio252296.hideTrackInfoButton(activity);
        Audio252296.showTrackInfoButton(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        Audio252296.formatTitle(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    YieldingPool(Audio252296 audio252296, AudioItem audioitem)
    {
        activity = audio252296;
        item = audioitem;
    }
}
