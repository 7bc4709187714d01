/*
 * Parameterizes one test over the screen classes listed in the string-array "screen_classes" of
 * the resources file, which is read as text with regular expressions. For each screen, a fresh
 * Host launches the launcher and opens that screen, and the test lays out its RecyclerView so row
 * holders exist. It then taps row 1, opens the track info dialog through row 0's context menu,
 * checks the saved state and reopens the screen with the playlist arriving first. contextMenu is
 * static and builds a row's context menu without a long press.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every screen the launcher lists: it opens, lists its tracks, plays a tapped one, shows its track info and, opened again, leaves the track playing. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() throws Exception {
        // The path is relative, so the tests must run with the module directory as the working
        // directory.
        String arrays = new String(Files.readAllBytes(Paths.get("src/main/res/values/arrays.xml")), "UTF-8");
        // DOTALL lets the array body span lines, and the reluctant group stops at the first
        // closing tag; without a match, group(1) below throws.
        Matcher list = Pattern.compile("<string-array name=\"screen_classes\">(.*?)</string-array>", Pattern.DOTALL).matcher(arrays);
        list.find();
        List<Object[]> screens = new ArrayList<>();
        // The greedy .* before \. reaches the last dot, so "<item>a.b.Audio252263</item>" yields
        // "Audio252263".
        Matcher item = Pattern.compile("<item>.*\\.(\\w+)</item>").matcher(list.group(1));
        while (item.find()) screens.add(new Object[] {item.group(1)});
        return screens;
    }

    private final String screen;

    private final Host host = new Host();

    public ScreenTest(String screen) {
        this.screen = screen;
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    static List<MenuItem> contextMenu(RecyclerView recycler, int position) {
        // The row view fills this builder through its own context menu callbacks; the items come
        // back in menu order.
        ContextMenuBuilder menu = new ContextMenuBuilder(recycler.getContext());
        // Returns null and fails if the row at position has not been laid out.
        recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i));
        return items;
    }

    @Test
    public void opensFromTheLauncherListsPlaysAndShowsTrackInfo() {
        MainActivity launcher = host.launch();
        int title = launcher.getResources().getIdentifier(screen + "_activity_title", "string", launcher.getPackageName());
        Activity activity = host.open(launcher, launcher.getString(title));
        String[] titles = activity.getResources().getStringArray(activity.getResources().getIdentifier(screen + "_track_titles", "array", activity.getPackageName()));

        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Measuring and laying out at 480 by 800 makes the adapter bind holders; before that
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        assertEquals(titles.length, recycler.getAdapter().getItemCount());
        assertEquals(titles[1], ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_title)).getText().toString());

        // Row 1 is the second track, so titles[1] is what must play and show.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals(titles[1], host.audioService.getCurrentItem().title);
        assertEquals(titles[1], ((TextView) activity.findViewById(R.id.track_title)).getText().toString());

        for (MenuItem item : contextMenu(recycler, 0)) {
            // Only the items with group id 6 are dispatched; the dialog checked next must show row
            // 0's title.
            if (item.getGroupId() == 6) activity.onContextItemSelected(item);
        }
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // startsWith allows the title view to hold more after the track title.
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().startsWith(titles[0]));
        // Once shown, the lookup is no longer pending, so a restart does not run it again.
        Bundle state = new Bundle();
        // Runs the screen's state save as a restart would, to check that no GettingTrackInfo entry
        // remains.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        assertNull(state.get("GettingTrackInfo"));

        // Opened again from the launcher while its track plays, the screen leaves that track playing.
        host.open(launcher, launcher.getString(title), true);
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals(titles[1], host.audioService.getCurrentItem().title);
    }
}
