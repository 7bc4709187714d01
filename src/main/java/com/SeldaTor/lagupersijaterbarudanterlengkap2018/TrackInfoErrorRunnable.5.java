package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast in place of the track dialog.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio252297 audio;

    TrackInfoErrorRunnable(final Audio252297 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
