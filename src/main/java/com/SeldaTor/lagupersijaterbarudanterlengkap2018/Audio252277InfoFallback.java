/*
 * Opens dialog 2 on Audio252277 from the item alone. Dialog 3 is removed, blinking stops, and
 * artist, album, year and Shoutcast are set to empty strings.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277InfoFallback implements Runnable {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277InfoFallback(Audio252277 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.stopBlink();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        // This owner keeps the scroll offset in trackInfoScrollY, while its other fields use the
        // info prefix.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
