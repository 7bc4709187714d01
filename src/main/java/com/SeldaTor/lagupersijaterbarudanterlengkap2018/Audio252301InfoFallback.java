/*
 * Runnable that dismisses dialog 3 and fills the activity's track-info fields from the item's
 * title and description. The artist, album, year and shoutcast fields are left blank and the
 * scroll is reset before dialog 2 opens.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252301InfoFallback implements Runnable {
	final Audio252301 activity;

	final AudioItem item;

	Audio252301InfoFallback(Audio252301 audio, AudioItem item) {
		activity = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.startBlinking();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
