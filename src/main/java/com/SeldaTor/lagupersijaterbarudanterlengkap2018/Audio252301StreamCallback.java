/*
 * Forwards received metadata, paired with its item, to the activity's showTrackInfo. Errors with
 * code -3 or -1 store the returned HTML in lastBadHtml; other codes are ignored.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252301StreamCallback implements StreamInfoTask.TrackCallback {
	final Audio252301 activity;

	final AudioItem item;

	Audio252301StreamCallback(Audio252301 audio, AudioItem item) {
		activity = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String html, int code) {
		if ((code == -3) || (code == -1))
			activity.lastBadHtml = html;
	}
}
