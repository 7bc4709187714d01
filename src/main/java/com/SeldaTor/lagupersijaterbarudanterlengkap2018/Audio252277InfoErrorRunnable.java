/*
 * Removes dialog 3 on Audio252277 and shows the unable_to_get_track_info string as a long toast
 * when a track-info lookup fails.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252277InfoErrorRunnable implements Runnable {
    final Audio252277 owner;

    Audio252277InfoErrorRunnable(Audio252277 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
