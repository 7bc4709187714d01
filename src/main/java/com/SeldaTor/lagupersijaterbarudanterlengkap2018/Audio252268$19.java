package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252268$19 implements Runnable {
    final Audio252268 activity;

    Audio252268$19(final Audio252268 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
