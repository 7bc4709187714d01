/*
 * Fills the owner's track-info fields from an AudioItem alone and opens DIALOG_ITEM_INFO. Artist,
 * album, year and Shoutcast are left blank.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252266ShowTrackInfoRunnable implements Runnable {
    Audio252266ShowTrackInfoRunnable(Audio252266 audio252266, AudioItem audioItem) {
        this.owner = audio252266;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Unlike Audio252266TrackInfoResultCallback, this run does not touch the owner's
        // infoLoadTask or pendingItem before it removes DIALOG_GETTING_ITEM_INFO.
        this.owner.removeDialog(Audio252266.DIALOG_GETTING_ITEM_INFO);
        this.owner.resetBlinker();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        this.owner.infoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audio252266.DIALOG_ITEM_INFO);
    }

    final Audio252266 owner;
    final AudioItem item;
}
