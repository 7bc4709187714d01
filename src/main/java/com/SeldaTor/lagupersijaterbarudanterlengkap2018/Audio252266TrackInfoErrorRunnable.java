/*
 * Closes the owner's track-info progress dialog and shows a long toast saying the track info could
 * not be fetched.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252266TrackInfoErrorRunnable implements Runnable {
    Audio252266TrackInfoErrorRunnable(Audio252266 audio252266) {
        this.owner = audio252266;
    }

    @Override
    public final void run() {
        // Both calls touch the UI, so run this on the main thread.
        this.owner.removeDialog(Audio252266.DIALOG_GETTING_ITEM_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio252266 owner;
}
