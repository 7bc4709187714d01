/*
 * Passes stream metadata for one item to owner.showTrackInfo, and on certain errors records the
 * failing URL on the owner.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class AudioTrackListener
implements StreamInfoTask.TrackCallback {

	
	final AudioItem item;
	final Audio252315 owner;
	
	AudioTrackListener(Audio252315 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata trackMetadata) {
		owner.showTrackInfo(item, trackMetadata);
	}

	@Override
	public void onError(String url, int error) {
		// Only codes -3 and -1 store the URL in lastBadHtml; other codes are ignored.
		switch (error) {
		case -3:
		case -1:
			// keep the url that failed
			owner.lastBadHtml = url;
		}
	}
	
}
