package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252276$19 implements Runnable {
    final /* synthetic */ Audio252276 audio;

    Audio252276$19(Audio252276 audio252276) {
        this.audio = audio252276;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the toast is shown.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
