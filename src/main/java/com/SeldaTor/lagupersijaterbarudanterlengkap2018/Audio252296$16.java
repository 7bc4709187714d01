package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Forwards track metadata for one item to the activity.
 */
final class Metadata implements AudioPlayer.TrackCallback {

	final Audio252296 activity;
	final AudioItem item;

	Metadata(Audio252296 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata)
	{
		Audio252296.onMetadataReceived(activity, item, metadata);
	}

	@Override
	public final void onError(String preparedUrl, int errorNo)
	{
		// Only error numbers -3 and -1 record the URL; others are ignored.
		if(errorNo == -3 || errorNo == -1)
			activity.lastRequestedUrl = preparedUrl;
	}
}
