/*
 * Runnable that replaces dialog 3 with dialog 2 for one item: it calls stopBlinkingText, sets the
 * owner's track fields and resets trackInfoScrollY to 0 before showing dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * This fallback shows the item's own title and description with every looked-up field blank.
 */
final class Audio252306InfoFallback implements Runnable {
    final Audio252306 owner;
    final AudioItem item;

    Audio252306InfoFallback(Audio252306 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.stopBlinkingText();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        // showingTrackInfo is set to true before showDialog(2) runs, together with the other
        // fields.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
