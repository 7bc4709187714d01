package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252311$17 implements TrackInfoCallback {

	Audio252311$17(Audio252311 activity, AudioItem audioItem) {
		audio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		audio.removeDialog(3);
		Audio252311.stopBlinking(audio);
		audio.trackInfoTitle = item.title;
		if (info != null) {
			audio.trackInfoArtist = info.artist;
			audio.trackInfoAlbum = info.album;
			audio.trackInfoYear = info.year;
		} else {
			// Without info, artist, album and year are blanked so no values from an earlier track
			// remain.
			audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = "";
		}
		// Always blank on this path, whatever info holds.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio252311.refreshTrackInfoView(audio);
		audio.showingTrackInfo = true;
		Audio252311.stopRefreshAnimation(audio);
		audio.showDialog(2);
	}

	final Audio252311 audio;
	final AudioItem item;
}
