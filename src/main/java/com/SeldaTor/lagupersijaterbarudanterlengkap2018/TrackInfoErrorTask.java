package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

/**
 * Runnable that removes dialog 3 from Audio252271 and shows the unable_to_get_track_info string as
 * a long toast.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audio252271 audio;

    TrackInfoErrorTask(Audio252271 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
