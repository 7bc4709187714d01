/*
 * Runnable that removes dialog 3 from the given Audio252297 and shows a long toast saying track
 * info could not be obtained.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252297TrackInfoErrorRunnable implements Runnable {

    final Audio252297 audio;

    Audio252297TrackInfoErrorRunnable(final Audio252297 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
