/*
 * Callback for a track info lookup on an AudioItem. It closes dialog 3 and the progress indicator,
 * copies the item's location and name and the returned title, artist and album into the owner's
 * fields, then refreshes the track view and opens dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252300$17 implements TrackInfoCallback
{

	final Audio252300 owner;
	final AudioItem item;

	Audio252300$17(Audio252300 owner, AudioItem item)
	{

		this.owner = owner;
		this.item = item;

		return;

	}

	/******************************************************************************************************************/
	// TrackInfoCallback Method
	/******************************************************************************************************************/

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{

		owner.removeDialog(3);
		Audio252300.hideProgress(owner);

		owner.trackLocation = item.location;

		if(trackInfo != null)
		{

			owner.trackTitle = trackInfo.title;
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;

		}

		else
		{

			// A null result blanks these fields so values from an earlier track do not remain.
			owner.trackTitle = "";
			owner.trackArtist = "";
			owner.trackAlbum = "";

		}

		owner.trackNotes = "";
		owner.trackName = item.name;

		Audio252300.resetTrackFields(owner);

		owner.trackInfoRequested = true;

		Audio252300.updateTrackView(owner);
		owner.showDialog(2);

		return;

	}

}
