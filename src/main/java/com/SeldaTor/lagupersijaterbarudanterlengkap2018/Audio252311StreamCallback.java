/*
 * Passes stream metadata to the activity for display and records URLs of streams that report
 * certain errors.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252311StreamCallback implements StreamInfoTask.TrackCallback {

	Audio252311StreamCallback(Audio252311 activity, AudioItem audioItem) {
		audio = activity;
		item = audioItem;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String streamUrl, int errorCode) {
		// Only codes -3 and -1 set lastBadUrl; any other code is ignored.
		if (errorCode == -3 || errorCode == -1) {
			audio.lastBadUrl = streamUrl;
		}
	}

	final Audio252311 audio;
	final AudioItem item;
}
