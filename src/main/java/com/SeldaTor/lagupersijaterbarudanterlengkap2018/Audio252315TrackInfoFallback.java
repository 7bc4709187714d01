/*
 * Runs to close the progress dialog, stop the blinking, and show the track-info dialog with only
 * the item's own title and description; artist, album, year and shoutcast are blanked.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252315TrackInfoFallback
implements Runnable {

	final AudioItem item;
	final Audio252315 owner;
	
	Audio252315TrackInfoFallback(Audio252315 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void run() {
		owner.removeDialog(Audio252315.DIALOG_GETTING_TRACK_INFO);
		owner.stopBlinking();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Resets the scroll to 0 so the dialog opens at its top.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(Audio252315.DIALOG_TRACK_INFO);
	}
	
}
