package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Context;

/**
 * Player preferences of the app.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    // STREAM is the only player type.
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
