/*
 * Checks the track-info dialog of screen Audio252276. The static trackInfo opens any named screen
 * from the launcher and registers tags for that screen's first asset. It then selects context-menu
 * group 6 on row 0 and returns the latest dialog. Audio252277Test reuses both trackInfo and text.
 * Here the dialog's title is expected to come from the title tag, the description from the
 * playlist item.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Screen 276's track info: its tag piece fills the dialog from the file's tags and the item's description. */
@RunWith(RobolectricTestRunner.class)
public class Audio252276Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    /** Opens the screen from the launcher, gives its first asset these tags and asks for its track info. */
    static Dialog trackInfo(Host host, String screen, Object... tags) throws Exception {
        MainActivity launcher = host.launch();
        // The title resource is found by name, so for "Audio252276" it is
        // Audio252276_activity_title. A name with no such string gives id 0, and getString then
        // throws.
        Activity activity = host.open(launcher, launcher.getString(launcher.getResources().getIdentifier(screen + "_activity_title", "string", launcher.getPackageName())));
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // substring(5) drops "Audio", so "Audio252276" gives
        // Audio252276/playlist_732749_417767_252276/track1.mp3.
        AssetFileDescriptor asset = activity.getAssets().openFd(screen + "/playlist_732749_417767_" + screen.substring(5) + "/track1.mp3");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        // The tags alternate an Integer key and a String value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < tags.length; i += 2) ShadowMediaMetadataRetriever.addMetadata(source, (Integer) tags[i], (String) tags[i + 1]);
        for (MenuItem item : ScreenTest.contextMenu(recycler, 0)) {
            if (item.getGroupId() == 6) activity.onContextItemSelected(item);
        }
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoShowsTheTagTitleArtistYearAndTheTrackDescription() throws Exception {
        Dialog dialog = trackInfo(host, "Audio252276",
                MediaMetadataRetriever.METADATA_KEY_TITLE, "The Anthem",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band",
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2018");
        // The tag's title, "The Anthem", is expected here, not the item's title.
        assertEquals("The Anthem", text(dialog, R.id.title_text));
        assertEquals("The Band", text(dialog, R.id.artist_text));
        assertEquals("2018", text(dialog, R.id.year_text));
        assertEquals("First track", text(dialog, R.id.description_text));
    }
}
