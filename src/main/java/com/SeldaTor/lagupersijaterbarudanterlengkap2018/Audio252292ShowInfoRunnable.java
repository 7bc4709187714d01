/*
 * Fills the owner's track-info fields from the item alone, blanking artist, album, year and the
 * stream text, resets the scroll and swaps dialog 3 for dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252292ShowInfoRunnable implements Runnable
{
    final Audio252292 owner;
    final AudioItem item;

    Audio252292ShowInfoRunnable(Audio252292 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);

        owner.showTimeMarker();

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";owner.trackInfoAlbum = "";owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
