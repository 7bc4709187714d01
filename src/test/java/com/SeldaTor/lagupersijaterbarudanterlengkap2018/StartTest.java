/*
 * Robolectric tests for the launcher list, for a screen built on `AndromoActivity`, for the theme
 * colour helpers in `ThemeUtils` and for `BlinkTimer`. The nested `Screen` gives the base class
 * the overrides it needs, and it counts delayed ad loads so a test can check that ads load exactly
 * once. Each test builds its own activity through `Robolectric.buildActivity(...).setup()`, which
 * runs create, start and resume. Started activities are then read back from the shadow's queue of
 * intents.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // A screen on the base, wired as the playlist screens wire it.
    public static class Screen extends AndromoActivity {
        /**
         * This checker is static, so every `Screen` instance shares it.
         */
        private static AndromoActivity.ActivityReachabilityChecker reachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();
        /**
         * Counts calls to `onDelayedAdLoad`. The screen test expects exactly 1 after setup and an
         * idle looper.
         */
        int adLoads;
        @Override protected void setContentView() { setContentView(R.layout.audio_main); }
        /**
         * Calling `super` first keeps the base class's own ad-load behaviour, and the count only
         * adds to it.
         */
        @Override public void onDelayedAdLoad() { super.onDelayedAdLoad(); adLoads++; }
        @Override protected void onToolbarSwatchReady(int background, int foreground) { }
        @Override protected boolean isToolbarEnabled() { return true; }
        @Override protected boolean getHandleCustomWindowColor() { return false; }
        @Override protected boolean isDetailActivity() { return false; }
        @Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
        @Override protected boolean isParentReachable() { return reachabilityChecker.isReachable(this, "material"); }
        @Override protected String getActivityTitleForAnalytics() { return "Screen"; }
        @Override protected String getActivityTypeForAnalytics() { return "Audio"; }
    }

    @Test public void launcherListsTheScreensInTheAppByTitleAndOpensThem() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(launcher.getString(R.string.app_name), launcher.getTitle().toString());
        String[] classNames = launcher.getResources().getStringArray(R.array.screen_classes);
        String[] titles = launcher.getResources().getStringArray(R.array.screen_titles);
        // `screen_titles` and `screen_classes` are parallel arrays: `titles[i]` labels
        // `classNames[i]`, so the two lengths must match.
        assertEquals(classNames.length, titles.length);
        // A screen whose class is not in the build is left out.
        List<String> inApp = new ArrayList<String>();
        List<String> inAppTitles = new ArrayList<String>();
        for (int i = 0; i < classNames.length; i++) {
            try {
                Class.forName(classNames[i]);
                inApp.add(classNames[i]);
                inAppTitles.add(titles[i]);
            } catch (ClassNotFoundException e) {
                // left out
            }
        }
        // The launcher's content is expected to have a `ListView` as its first child.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(inApp.size(), list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(inAppTitles.get(i), list.getItemAtPosition(i));
            // This clicks row `i` with no view, passing position `i` and id `i`.
            // `getNextStartedActivity` removes the intent it returns from the queue, so each pass
            // checks only the activity that its own click started.
            list.performItemClick(null, i, i);
            assertEquals(inApp.get(i), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test public void screenSetsItsLayoutLoadsAdsOnceAndGoesUpToTheLauncher() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Runs everything posted to the main looper during setup before the checks. A second ad
        // load, whether posted or from resume, would then make the count 2 and fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.recycler) instanceof DetachingRecyclerView);
        assertEquals(1, screen.adLoads);
        assertTrue(screen.isParentReachable());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Selecting home must be handled: the screen returns true, starts the launcher with
        // `CLEAR_TOP` and finishes itself.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test public void controlColoursComeFromTheToolbarTheme() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        int toolbarTheme = ThemeUtils.resolveResourceId(screen, R.attr.toolbar_theme);
        assertEquals(R.style.ToolbarTheme, toolbarTheme);
        // An attribute that the theme does not set resolves to 0.
        assertEquals(0, ThemeUtils.resolveResourceId(screen, R.attr.parentId));
        assertEquals(0xFF1565C0, ThemeUtils.resolveColor(screen, R.attr.colorPrimary));
        Context themed = ThemeUtils.obtainTheme(screen, toolbarTheme);
        int active = ThemeUtils.getTextColor(themed);
        assertEquals(Color.WHITE, active);
        int inactive = ThemeUtils.getDimmedColor(themed, active);
        // The dimmed colour keeps the RGB of the active colour and only lowers the alpha. For
        // `Color.WHITE`, 0xFFFFFFFF becomes 0x..FFFFFF with an alpha below 0xFF.
        assertEquals(active & 0xFFFFFF, inactive & 0xFFFFFF);
        assertTrue(Color.alpha(inactive) < 255);
    }

    @Test public void blinkTimerTicksWhileStartedOnly() {
        final int[] ticks = {0};
        BlinkTimer blinker = new BlinkTimer(new Runnable() {
            @Override public void run() { ticks[0]++; }
        });
        blinker.start();
        // A second `start` while the timer is already running must not queue a second chain of
        // ticks. With one chain, 1100 ms gives 2 ticks; a doubled chain would give more.
        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(2, ticks[0]);
        blinker.stop();
        // A second `stop` must be harmless, and no tick may happen once the timer is stopped.
        blinker.stop();
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(2, ticks[0]);
        // Starting again after a stop must resume ticking.
        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks[0]);
    }
}
