/*
 * Callback run when the track info lookup for one item finishes: it clears metadataTask and
 * pendingInfoItem, closes dialog 3, calls startBlinking, fills the track fields and opens dialog
 * 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252301InfoLoadedCallback implements TrackInfoCallback {
	final Audio252301 activity;

	final AudioItem item;

	Audio252301InfoLoadedCallback(Audio252301 audio, AudioItem item) {
		activity = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.metadataTask = null;
		activity.pendingInfoItem = null;
		// Dialog 3 is closed before dialog 2 opens with the new details.
		activity.removeDialog(3);
		activity.startBlinking();
		activity.trackInfoTitle = item.title;
		// A null info gives empty strings, not null, for artist, album and year; dialog 2 still
		// opens with title and description from the item.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
