/*
 * The failed track-info path on Audio252292: dialog 3 is removed, then unable_to_get_track_info is
 * shown as a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252292InfoErrorRunnable implements Runnable
{
    final Audio252292 owner;

    Audio252292InfoErrorRunnable(Audio252292 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
