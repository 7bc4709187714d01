package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the screen's layout through setContentView() and shows
 * the Up arrow when a parent screen is in the app; Up goes back to that parent. onDelayedAdLoad
 * runs once, after the screen has been created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether one of a screen's parent classes (getParentClassNamesArray) is in the app.
     */
    public static class ActivityReachabilityChecker {
        // Every screen passes "material" as coreName; any parent in the app counts for it.
        public boolean isReachable(AndromoActivity activity, String coreName) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException e) {
                    // Not in the app; try the next one
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen's layout is set before the screen's own onCreate body looks up its views
        setContentView();

        if (isToolbarEnabled()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Posted, so the ad loads after the screen is up
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up: back to the first parent in the app, closing the screens opened above it
        if (isParentReachable()) {
            for (String className : getParentClassNamesArray()) {
                try {
                    startActivity(new Intent(this, Class.forName(className)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                } catch (ClassNotFoundException e) {
                    // Not in the app; try the next one
                }
            }
        }
        finish();
        return true;
    }

    /**
     * Ends each screen's onCreateOptionsMenu(Menu). The base adds no items of its own; the screens
     * always pass false. Returns true so the screen's menu shows.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addItems) {
        return true;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Called once on the main thread after onCreate. Screens load their ads here.
     */
    public void onDelayedAdLoad() {
    }

    // Sets the screen's layout
    protected abstract void setContentView();

    // background: colour for the music controls, -1 keeps it; foreground: -1 takes it from the theme
    protected abstract void onToolbarSwatchReady(int background, int foreground);

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    // Fully qualified class names of the parent screens, nearest first
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
