/*
 * Runnable that shows the metadata dialog for an item using only the item's own title and
 * description.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252311InfoFallback implements Runnable {

	Audio252311InfoFallback(Audio252311 activity, AudioItem audioItem) {
		audio = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(Audio252311.GETTING_TRACK_INFO);
		audio.startBlinking();
		audio.stopRefreshAnimation();
		audio.trackInfoTitle = item.title;
		// Artist, album, year and shoutcast are blanked so values from an earlier item do not
		// carry over.
		audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(Audio252311.METADATA_DIALOG);
	}

	final Audio252311 audio;
	final AudioItem item;
}
