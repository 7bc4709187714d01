/*
 * Receives a track-info lookup result, clears the activity's pending task and item, then opens the
 * metadata dialog filled from the info, with the item as fallback.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252311InfoLoadedCallback implements TrackInfoCallback {

	Audio252311InfoLoadedCallback(Audio252311 activity, AudioItem audioItem) {
		audio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.trackInfoTask = null;
		audio.trackInfoItem = null;
		audio.removeDialog(Audio252311.GETTING_TRACK_INFO);
		audio.startBlinking();
		// A null info, null title or empty title falls back to the item's title; info.title ""
		// gives item.title.
		audio.trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : item.title;
		if (info != null) {
			audio.trackInfoArtist = info.artist;
			audio.trackInfoAlbum = info.album;
			audio.trackInfoYear = info.year;
		} else {
			audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.stopRefreshAnimation();
		audio.showDialog(Audio252311.METADATA_DIALOG);
	}

	final Audio252311 audio;
	final AudioItem item;
}
