/*
 * Runs to close the owner's track-info progress dialog and show a long toast saying that track
 * info could not be obtained.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252315TrackInfoErrorTask
implements Runnable {

	final Audio252315 owner;
	
	Audio252315TrackInfoErrorTask(Audio252315 owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.removeDialog(Audio252315.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, 
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
