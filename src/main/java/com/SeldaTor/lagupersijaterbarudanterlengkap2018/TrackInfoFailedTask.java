package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that the track information could not be loaded.
 */
final class TrackInfoFailedTask implements Runnable
{
    final Audio252309 audio;

    TrackInfoFailedTask(final Audio252309 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3); // gets rid of the dialog
        // Uses the activity as the toast's Context. LENGTH_LONG keeps the message up longer than
        // the short duration.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); 
    }
}
