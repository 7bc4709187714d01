/*
 * Runnable that reports a failed track info request on Audio252308: the long toast uses the
 * unable_to_get_track_info string and no track field is changed.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252308InfoErrorRunnable implements Runnable {
  final Audio252308 activity;

  Audio252308InfoErrorRunnable(Audio252308 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Closes dialog 3 before showing the failure toast.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
