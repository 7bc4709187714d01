/*
 * Receives a track-info lookup result for one item. It clears the owner's pending lookup state,
 * fills the track-info fields, and opens the track-info dialog.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252315TrackInfoListener
implements TrackInfoCallback {
	
	final AudioItem item;
	final Audio252315 owner;
	
	Audio252315TrackInfoListener(Audio252315 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// Clearing infoTask and pendingItem marks the lookup as finished before the dialog is
		// shown.
		owner.infoTask = null;
		owner.pendingItem = null;
		owner.removeDialog(Audio252315.DIALOG_GETTING_TRACK_INFO);
		owner.stopBlinking();
		owner.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year blank and the title
		// and description taken from the item.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(Audio252315.DIALOG_TRACK_INFO);
	}
	
}
