package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Screen 296: the file-info piece ends the pending lookup. */
@RunWith(RobolectricTestRunner.class)
public class Audio252296Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void forgetsAShownLookup() {
        MainActivity launcher = host.launch();
        Audio252296 screen = (Audio252296) host.open(launcher, launcher.getString(R.string.Audio252296_activity_title));

        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        for (MenuItem item : ScreenTest.contextMenu(recycler, 2)) {
            if (item.getGroupId() == 6) screen.onContextItemSelected(item);
        }
        host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        assertNull(state.get("GettingTrackInfo"));
    }
}
