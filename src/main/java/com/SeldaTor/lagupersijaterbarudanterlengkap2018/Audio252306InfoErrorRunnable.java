/*
 * A Runnable that removes dialog 3 from its Audio252306 owner and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252306InfoErrorRunnable implements Runnable {
    final Audio252306 owner;

    Audio252306InfoErrorRunnable(Audio252306 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
