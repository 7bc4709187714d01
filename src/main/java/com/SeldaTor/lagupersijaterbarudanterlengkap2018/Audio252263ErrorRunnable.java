/*
 * Runnable that closes the dialog with id 3 on the given activity and shows a long toast saying
 * the track info could not be fetched.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252263ErrorRunnable implements Runnable {
    
    private final Audio252263 audioActivity;
    
    Audio252263ErrorRunnable(Audio252263 audioActivity) {
        this.audioActivity = audioActivity;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
