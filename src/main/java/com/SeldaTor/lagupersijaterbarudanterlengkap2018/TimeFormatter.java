package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import java.util.Locale;

/**
 * Formats playback times for the music controls.
 */
public class TimeFormatter {

    /**
     * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String format(int timeMs) {
        int seconds = timeMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
