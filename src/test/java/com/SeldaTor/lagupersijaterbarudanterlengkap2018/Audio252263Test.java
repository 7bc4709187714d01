/*
 * Runs the Audio252263 screen under Robolectric, opened from the launcher through Host with its
 * list laid out so that row views exist. The tests tap rows and control buttons, choose
 * options-menu items and reopen the screen, and pick context-menu groups. They then read text
 * views, the AudioService state, the default notification sound and the started share intent.
 * Every helper that acts calls host.settle before the tests read anything.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The first screen end to end, from the launcher, as a person uses it. */
@RunWith(RobolectricTestRunner.class)
public class Audio252263Test {
    private Host host;
    private Activity screen;
    private RecyclerView recycler;

    @Before
    public void openScreen() {
        host = new Host();
        screen = open();
    }

    @After
    public void close() throws Exception {
        // Runs after every test, including failed ones.
        host.close();
    }

    /**
     * Replaces recycler with the new screen's list but leaves screen as it was, so after a reopen,
     * screen still refers to the first activity.
     */
    private Activity open() {
        MainActivity launcher = host.launch();
        Activity activity = host.open(launcher, launcher.getString(R.string.Audio252263_activity_title));
        recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return activity;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }

    /**
     * Selects every item of the given group from that row's context menu, not only the first one.
     */
    private void chooseFromContextMenu(int position, int group) {
        for (MenuItem item : ScreenTest.contextMenu(recycler, position)) {
            if (item.getGroupId() == group) screen.onContextItemSelected(item);
        }
        host.settle();
    }

    private Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        // Create then prepare, in the order the system uses, so check marks set in
        // onPrepareOptionsMenu are visible.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void tappedTrackPlaysAndTheControlsMoveThroughTheList() {
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.idleFor(200);
        assertEquals("Track 1", text(R.id.track_title));
        // TimeFormatter truncates to whole seconds, so "0:01" means a total length between 1000
        // and 1999 ms.
        assertEquals("0:01", text(R.id.time_total));
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());

        tap(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, host.audioService.getState());
        tap(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        tap(R.id.next);
        assertEquals("Track 2", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals("Track 1", text(R.id.track_title));
        // Checks the service's item too, not only the label on screen.
        assertEquals("Track 1", host.audioService.getCurrentItem().title);
    }

    @Test
    public void repeatAndShuffleModesAreChosenFromTheMenuAndKept() {
        Menu menu = optionsMenu(screen);
        screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
        screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        host.settle();

        // The modes are read back by a freshly opened screen, so they must have been stored, not
        // just held by the first activity.
        Menu reopened = optionsMenu(open());
        assertTrue(reopened.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(reopened.findItem(R.id.shuffle_mode_on).isChecked());
        assertFalse(reopened.findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void contextMenuShowsTrackInfoSetsTheNotificationSoundAndShares() throws Exception {
        // Tags of the first asset; an asset is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = screen.getAssets().openFd("Audio252263/playlist_732749_417767_252263/track1.mp3");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        // Group 6 on row 0 is expected to open the info dialog, with the artist taken from the tag
        // added above.
        chooseFromContextMenu(0, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Track 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("First track", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals("The Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());

        // SetRingtoneService writes into a public external folder and inserts into the media
        // store, so storage, the write permission and a provider must all be in place first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SetRingtoneServiceTest.LegacyMediaStore());
        chooseFromContextMenu(1, 2);
        // Group 2 on row 1 is expected to set the notification sound to the row with id 1 in the
        // newly registered provider.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));

        chooseFromContextMenu(2, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Group 4 on row 2 is expected to send the listening_to text filled with the third track's
        // title.
        assertEquals(screen.getString(R.string.listening_to, "Track 3"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
