package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread about every half second, from start() until stop(). The screens
 * use it to blink the current time while playback is paused.
 */
public class BlinkTimer {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    // A timer already blinking goes on as it is.
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(repeat, INTERVAL_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(repeat);
    }
}
