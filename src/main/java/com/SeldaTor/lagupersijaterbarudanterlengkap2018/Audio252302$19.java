package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252302$19 implements Runnable {
  final Audio252302 audio;

  Audio252302$19(Audio252302 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    Audio252302 activity = this.audio;
    activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Only dialog 3 is removed; no info dialog is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
