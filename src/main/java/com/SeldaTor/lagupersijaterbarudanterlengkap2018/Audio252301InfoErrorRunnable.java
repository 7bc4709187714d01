/*
 * Runs on the activity to dismiss dialog 3 and show a long toast saying track information could
 * not be retrieved.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252301InfoErrorRunnable implements Runnable {
	final Audio252301 activity;

	Audio252301InfoErrorRunnable(Audio252301 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
		     .show();
	}
}
