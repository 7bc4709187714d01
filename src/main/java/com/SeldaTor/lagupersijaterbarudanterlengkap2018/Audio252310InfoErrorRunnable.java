/*
 * Closes the fetching-track-info dialog (id 3) on the owning activity and shows a long toast
 * saying the track info could not be obtained.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252310InfoErrorRunnable implements Runnable {

    final /* synthetic */ Audio252310 owner;

    Audio252310InfoErrorRunnable(Audio252310 activity) {
        owner = activity;
    }

    @Override
    public final void run() {

        owner.removeDialog(3); // Fetching Track Info dialog
        Toast.makeText(owner,
                       R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
    }
}
