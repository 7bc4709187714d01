/*
 * Removes dialog 3 from an Audio252270 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio252270 outer;

    TrackInfoErrorRunnable(Audio252270 audio5213) {
        outer = audio5213;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
