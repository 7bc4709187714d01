/*
 * Closes dialog 3 on the given activity and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252296InfoErrorRunnable implements Runnable {

	final Audio252296 activity;

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audio252296InfoErrorRunnable(Audio252296 activity)
	{
		this.activity = activity;
	}
}
