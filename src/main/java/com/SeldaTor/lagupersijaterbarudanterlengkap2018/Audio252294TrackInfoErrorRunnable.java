/*
 * Closes dialog 3 on the owner, then shows the unable_to_get_track_info string in a long toast; no
 * track fields change.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252294TrackInfoErrorRunnable implements Runnable {

    private final Audio252294 owner;
	
	Audio252294TrackInfoErrorRunnable(Audio252294 owner) {
		super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
	
}
