package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio252311$19 implements Runnable {

	Audio252311$19(Audio252311 activity) {
		audio = activity;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio252311 audio;
}
