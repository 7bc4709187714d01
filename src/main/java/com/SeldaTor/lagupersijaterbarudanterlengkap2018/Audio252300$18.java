/*
 * Runnable that fills the owner's track fields for an AudioItem without looked-up metadata. It
 * closes dialog 3 and the progress indicator, blanks title, artist, album and notes, copies the
 * item's location and name, marks track info as requested and opens dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252300$18 implements Runnable
{

	final Audio252300 owner;
	final AudioItem item;

	Audio252300$18(Audio252300 owner, AudioItem item)
	{

		this.owner = owner;
		this.item = item;

		return;

	}

	/******************************************************************************************************************/
	// Runnable Methods
	/******************************************************************************************************************/

	@Override
	public final void run()
	{

		owner.removeDialog(3);
		Audio252300.hideProgress(owner);

		// Unlike in Audio252300$17, the view is refreshed before the fields below are assigned.
		Audio252300.updateTrackView(owner);

		owner.trackLocation = item.location;
		owner.trackTitle = "";
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackNotes = "";
		owner.trackName = item.name;

		Audio252300.resetTrackFields(owner);

		owner.trackInfoRequested = true;

		owner.showDialog(2);

		return;

	}

}
