/*
 * Opens DIALOG_WEB_PAGE on Audio252281 using only the item's title and description, after it
 * removes DIALOG_PROGRESS and stops the time blink.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281InfoFallback implements Runnable {
    final Audio252281 activity;
    final AudioItem item;

    Audio252281InfoFallback(Audio252281 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This gives the same dialog as a fetch with no result.
        this.activity.removeDialog(Audio252281.DIALOG_PROGRESS);
        this.activity.stopBlinkingTime();
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and Shoutcast are blanked, so nothing from an earlier track is left
        // in them.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The scroll offset starts at 0 again.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio252281.DIALOG_WEB_PAGE);
    }
}
