/*
 * Runnable that opens the track-info view for an item when no details came back: it removes dialog
 * 3, shows an error toast naming the item's title, and stops blinking. It then fills the
 * activity's track-info fields from the item, with artist, album, year and shoutcast blank, resets
 * the scroll and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

// Referenced classes of package com.SeldaTor.lagupersijaterbarudanterlengkap2018:
//			Audio252290, AudioItem, R

final class Audio252290InfoFallback
	implements Runnable
{

	Audio252290InfoFallback(Audio252290 activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, outer.getString(R.string.error_track_info, item.title), Toast.LENGTH_LONG).show();
		outer.stopBlinking();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	final Audio252290 outer;
	final AudioItem item;
}
