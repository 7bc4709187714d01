/*
 * Runnable that shows the track-info dialog from the item's own title and description alone,
 * blanking artist, album, year and the remaining field.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252268InfoFallback implements Runnable {
    final Audio252268 activity;
    final AudioItem item;

    Audio252268InfoFallback(final Audio252268 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is dropped before dialog 2 opens.
        this.activity.removeDialog(3);
        this.activity.stopBlinking();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Scroll offset resets to zero for each showing.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
