/*
 * Runnable that reports a failed track-info lookup: it removes the progress dialog, then shows a
 * long toast on the activity.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252311InfoErrorRunnable implements Runnable {

	Audio252311InfoErrorRunnable(Audio252311 activity) {
		audio = activity;
	}

	@Override
	public final void run() {
		audio.removeDialog(Audio252311.GETTING_TRACK_INFO);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio252311 audio;
}
