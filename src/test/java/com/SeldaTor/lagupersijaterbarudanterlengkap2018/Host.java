package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the device for the app under Robolectric: it binds the app's services, runs the
 * services the app starts (IntentServices on their worker's behalf), and opens screens from the launcher.
 */
final class Host {
    static final String P = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    final AudioService audioService;

    Host() {
        // One second of audio per track; nothing is decoded.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Background tasks run at once, their results on the next idle of the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audioService = (AudioService) bindable(AudioService.class, new Intent(P + "audio.action.START", null, app, AudioService.class));
        bindable(AudioCacheService.class, new Intent(app, AudioCacheService.class));
    }

    private Service bindable(Class<? extends Service> type, Intent bindIntent) {
        Service service = Robolectric.buildService(type).create().get();
        services.put(type.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, new ComponentName(app, type), service.onBind(bindIntent));
        return service;
    }

    /** Delivers main-thread work and every service start until the app is quiet. */
    void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            run(intent);
        }
    }

    /** Lets the given time pass on the main thread, running what the app starts meanwhile. */
    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private void run(Intent intent) {
        run(intent, null);
    }

    /** As run, and a worker's before runs once the worker is made, since making it runs the main looper. */
    private void run(Intent intent, Runnable before) {
        try {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service != null) {
                service.onStartCommand(intent, 0, 1);
                return;
            }
            Class<?> type = Class.forName(name);
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                IntentService worker = Robolectric.buildService((Class<? extends IntentService>) type, intent).create().get();
                if (before != null) {
                    before.run();
                }
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(worker, intent);
                worker.onDestroy();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the app's local broadcast manager, which is static and would otherwise hand later tests' broadcasts to
     * this test's screens and services.
     */
    void close() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the launcher through its lifecycle. */
    MainActivity launch() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return launcher;
    }

    /** Taps the screen's title on the launcher and starts the screen it opens. */
    Activity open(MainActivity launcher, String title) {
        return open(launcher, title, false);
    }

    /** As open, and with listFirst the screen's playlist arrives before the audio service answers its bind, as on a device. */
    Activity open(MainActivity launcher, String title, boolean listFirst) {
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(list).performItemClick(i);
                Intent intent = shadowOf(launcher).getNextStartedActivity();
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(intent), intent);
                if (listFirst) {
                    // Started by hand, since the controller's steps run the main looper, which connects the service:
                    // the screen's load is answered before that.
                    screen.create();
                    run(shadowOf(app).getNextStartedService(), () -> InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen.get()));
                    deliverBroadcasts();
                } else {
                    screen.setup();
                }
                settle();
                return screen.get();
            }
        }
        throw new AssertionError("The launcher does not list " + title);
    }

    private void deliverBroadcasts() {
        try {
            Method deliver = LocalBroadcastManager.class.getDeclaredMethod("executePendingBroadcasts");
            deliver.setAccessible(true);
            deliver.invoke(LocalBroadcastManager.getInstance(app));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
