/*
 * Routes stream metadata for one AudioItem to the activity's track info dialog; on error only
 * codes -3 and -1 store the URL in lastBadInfoUrl, and other codes are ignored.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252296StreamCallback implements StreamInfoTask.TrackCallback {

	final Audio252296 activity;
	final AudioItem item;

	Audio252296StreamCallback(Audio252296 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata)
	{
		activity.showTrackInfoDialogFor(item, metadata);
	}

	@Override
	public final void onError(String preparedUrl, int errorNo)
	{
		if(errorNo == -3 || errorNo == -1)
			activity.lastBadInfoUrl = preparedUrl;
	}
}
