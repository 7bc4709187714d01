/*
 * Shows dialog 2 on Audio252283 with the item's title and description and a blank artist, album,
 * year and Shoutcast. It first removes dialog 3 and stops the time blink.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252283InfoFallback implements Runnable {
    final AudioItem item;
    final Audio252283 owner;

    Audio252283InfoFallback(Audio252283 owner,
                      AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.stopTimeBlink();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        // The scroll offset starts at 0 for the new content.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
