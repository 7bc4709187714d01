/*
 * Runnable that removes DIALOG_GET_TRACK_INFO from the owning Audio252303 and shows a long toast
 * saying the track info could not be got.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252303InfoErrorRunnable
  implements Runnable
{
  final Audio252303 activity;

  Audio252303InfoErrorRunnable(Audio252303 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(Audio252303.DIALOG_GET_TRACK_INFO);
    // Dialog 3 is removed first.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
