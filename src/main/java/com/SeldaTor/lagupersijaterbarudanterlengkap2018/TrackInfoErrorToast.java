/*
 * Runnable that closes the owner's dialog 3 and shows a long toast saying the track info could not
 * be fetched, using the owner as the toast's context.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio252283 owner;

    TrackInfoErrorToast(final Audio252283 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
