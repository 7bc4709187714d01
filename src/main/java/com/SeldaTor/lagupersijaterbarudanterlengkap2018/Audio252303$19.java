package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252303$19
  implements Runnable
{
  final Audio252303 this$0;

  Audio252303$19(Audio252303 paramAudio252303)
  {
    this.this$0 = paramAudio252303;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed first.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
