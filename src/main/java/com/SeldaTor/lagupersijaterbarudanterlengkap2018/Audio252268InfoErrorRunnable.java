/*
 * Handles a failed track-info lookup on the activity: it removes dialog 3, then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252268InfoErrorRunnable implements Runnable {
    final Audio252268 activity;

    Audio252268InfoErrorRunnable(final Audio252268 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
