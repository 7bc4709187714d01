/*
 * Starts the app under Robolectric and saves a picture of one screen. It launches the launcher
 * through `Host`. If the `screen` system property is set, it opens the screen whose title string
 * is named `<screen>_activity_title`. It then gives the window a fixed 480x800 layout, prints the
 * title and the visible text, draws the window into a bitmap and saves it as a PNG. The order
 * matters: measure and layout must come before both `print` and `draw`, or views have no size.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the launcher, or with -Dscreen=Audio2522NN that screen opened from the
 * launcher. Prints what the screen shows and writes target/NAME.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity launcher = host.launch();
        // An empty default means no `screen` property was given, so the launcher itself is shown
        // and saved.
        String screen = System.getProperty("screen", "");
        Activity shown = launcher;
        if (screen.length() > 0) {
            // An unknown screen name resolves to id 0. `getString(0)` then throws, so the run
            // fails here instead of saving a picture of the wrong screen.
            int title = launcher.getResources().getIdentifier(screen + "_activity_title", "string", launcher.getPackageName());
            shown = host.open(launcher, launcher.getString(title));
        }
        View root = shown.getWindow().getDecorView();
        // Measure with EXACTLY specs and then lay out at the same size. Without both steps the
        // views keep a zero size and the bitmap stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + shown.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With `-Dscreen=Audio2522NN` this gives `target/Audio2522NN.png`; with no property it
        // gives `target/MainActivity.png`. The `target` directory must already exist, or
        // `FileOutputStream` throws.
        String name = "target/" + (screen.length() > 0 ? screen : "MainActivity") + ".png";
        FileOutputStream out = new FileOutputStream(name);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture: " + name);
        host.close();
    }

    /**
     * Walks the view tree depth-first and prints what a reader would see. A view that is not
     * `VISIBLE` is skipped together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ListView || view instanceof RecyclerView || !(view instanceof ViewGroup)) {
            // A `ListView` is printed from its adapter items, each with a "- " prefix, and its
            // children are not walked. This keeps its rows from being printed a second time.
            if (view instanceof ListView) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getCount(); i++) System.out.println("- " + list.getItemAtPosition(i));
                return;
            }
        }
        // Any other `ViewGroup`, including a `RecyclerView`, is printed by recursing into its
        // laid-out children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
