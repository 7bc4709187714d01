/*
 * Runs when a track-info lookup on Audio252276 fails. It removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252276InfoErrorRunnable implements Runnable {
    final /* synthetic */ Audio252276 audio;

    Audio252276InfoErrorRunnable(Audio252276 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Dialog 3 is removed before the toast is shown.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
