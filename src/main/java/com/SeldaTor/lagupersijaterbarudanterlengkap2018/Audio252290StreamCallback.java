/*
 * Stream callback that hands metadata for its item to the activity's showTrackInfo and keeps some
 * error text.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

// Referenced classes of package com.SeldaTor.lagupersijaterbarudanterlengkap2018:
//			Audio252290, AudioItem, TrackMetadata, StreamInfoTask

final class Audio252290StreamCallback
	implements StreamInfoTask.TrackCallback
{

	Audio252290StreamCallback(Audio252290 activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata trackmetadata)
	{
		outer.showTrackInfo(item, trackmetadata);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 store the text in lastBadHtml; other codes are ignored.
		if (i == -3 || i == -1)
			outer.lastBadHtml = s;
	}

	final Audio252290 outer;
	final AudioItem item;
}
