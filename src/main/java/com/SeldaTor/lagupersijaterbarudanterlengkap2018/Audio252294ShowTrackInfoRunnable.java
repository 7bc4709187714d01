/*
 * Runnable that opens track info for one item without any lookup result: it closes dialog 3, calls
 * stopBlink, takes only title and description from the item, blanks the other strings, resets
 * scroll and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252294ShowTrackInfoRunnable implements Runnable {

    private final Audio252294 owner;
    private final AudioItem item;

	Audio252294ShowTrackInfoRunnable(Audio252294 owner, AudioItem item) {
		super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.stopBlink();

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
	
}
