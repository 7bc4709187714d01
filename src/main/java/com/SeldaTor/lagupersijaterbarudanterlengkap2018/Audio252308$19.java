package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252308$19 implements Runnable {
  final Audio252308 this$0;

  Audio252308$19(Audio252308 paramAudio252308) {
    this.this$0 = paramAudio252308;
  }

  @Override
  public final void run() {
    // Closes dialog 3 before showing the failure toast.
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
