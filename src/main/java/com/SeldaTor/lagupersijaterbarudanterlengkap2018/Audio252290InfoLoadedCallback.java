/*
 * Callback for a finished track-info lookup: it clears the activity's infoTask and pendingItem,
 * removes dialog 3 and stops blinking. It then fills the track-info fields from the item and the
 * result, resets the scroll and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

// Referenced classes of package com.SeldaTor.lagupersijaterbarudanterlengkap2018:
//			Audio252290, AudioItem, TrackInfoCallback, TrackInfo

final class Audio252290InfoLoadedCallback
	implements TrackInfoCallback
{

	Audio252290InfoLoadedCallback(Audio252290 activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.infoTask = null;
		outer.pendingItem = null;
		outer.removeDialog(3);
		outer.stopBlinking();
		outer.trackInfoTitle = item.title;
		// A null trackinfo still opens the dialog, with artist, album and year blank.
		if (trackinfo != null)
		{
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		} else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	final Audio252290 outer;
	final AudioItem item;
}
