/*
 * Shows dialog 2 for an item when no track info was fetched. Dialog 3 is removed and the time
 * blink is stopped, and only the title and description come from the item.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276InfoFallback implements Runnable {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276InfoFallback(Audio252276 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.stopTimeBlink();
        this.audio.trackInfoTitle = this.item.title;
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.description;
        // The scroll offset is reset to 0 for the newly filled fields.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
