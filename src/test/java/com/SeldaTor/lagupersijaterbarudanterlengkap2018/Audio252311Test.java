/*
 * Tests screen 311: its track-info dialog shows the title tag of the asset file, and choosing a
 * notification sound sets it in the ringtone settings. The first part registers a title for the
 * asset's data source with Robolectric's metadata shadow and opens track info for row 0. The
 * second part prepares mounted storage, grants write permission and registers a media-store
 * provider, then picks the notification-sound entry for row 1.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Screen 311's track info takes the file's own title, and its ringtone requests reach the ringtone service. */
@RunWith(RobolectricTestRunner.class)
public class Audio252311Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    /**
     * Selects every item of the given group in the row's context menu and settles the host. Group
     * 6 is the track-info entry here, and group 2 is the notification-sound entry.
     */
    private void choose(Activity screen, RecyclerView recycler, int position, int group) {
        for (MenuItem item : ScreenTest.contextMenu(recycler, position)) {
            if (item.getGroupId() == group) screen.onContextItemSelected(item);
        }
        host.settle();
    }

    @Test
    public void trackInfoShowsTheTagTitleAndANotificationSoundIsSet() throws Exception {
        MainActivity launcher = host.launch();
        Activity screen = host.open(launcher, launcher.getString(R.string.Audio252311_activity_title));
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);

        // Robolectric keys file-descriptor sources by a string. Mapping each descriptor and offset
        // to "asset@" plus the offset makes the key the screen's retriever builds from the same
        // asset match the key registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = screen.getAssets().openFd("Audio252311/playlist_732749_417767_252311/track1.mp3");
        // The data source is built from the asset's descriptor, start offset and length, as the
        // screen's retriever would open it.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Persija Anthem");
        choose(screen, recycler, 0, 6);
        assertEquals("Persija Anthem", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted before the pick, so a single choice sets the sound with no
        // request first.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SetRingtoneServiceTest.LegacyMediaStore());
        choose(screen, recycler, 1, 2);
        // The expected URI is the external audio content URI with path segment 1, the id the test
        // expects the registered media store to give the track.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
    }
}
