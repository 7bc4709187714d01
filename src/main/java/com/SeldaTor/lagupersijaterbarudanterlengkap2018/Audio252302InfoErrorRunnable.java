/*
 * Runnable that ends a track info request with an error: it removes DIALOG_GETTING_INFO on the
 * owning Audio252302 and shows a long failure toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252302InfoErrorRunnable implements Runnable {
  final Audio252302 audio;

  Audio252302InfoErrorRunnable(Audio252302 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    Audio252302 activity = this.audio;
    activity.removeDialog(Audio252302.DIALOG_GETTING_INFO);
    // Only dialog 3 is removed; no info dialog is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
