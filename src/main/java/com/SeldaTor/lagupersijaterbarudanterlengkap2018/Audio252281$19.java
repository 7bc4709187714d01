package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252281$19 implements Runnable {
    final Audio252281 this$0;

    Audio252281$19(Audio252281 AudioActivity) {
        this.this$0 = AudioActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        // Dialog 3 is removed before the message appears. A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
