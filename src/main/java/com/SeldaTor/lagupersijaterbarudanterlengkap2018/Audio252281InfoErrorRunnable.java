/*
 * The failure path for a track-info lookup on Audio252281: it removes DIALOG_PROGRESS and shows
 * the unable_to_get_track_info string in a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252281InfoErrorRunnable implements Runnable {
    final Audio252281 activity;

    Audio252281InfoErrorRunnable(Audio252281 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(Audio252281.DIALOG_PROGRESS);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
