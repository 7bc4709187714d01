/*
 * Checks that choosing a track as the notification sound first asks for write access to external
 * storage and only sets the sound once that access is granted. The test opens the screen through a
 * shared Host, lays out its list, and prepares mounted storage and a media-store provider. It then
 * picks the same context-menu entry twice. After the first pick a permission request is recorded
 * and no notification sound is set. After the permission is granted, the second pick sets the
 * sound to the track's media-store URI.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** Screen 292: a track becomes the notification sound only once storage may be written. */
@RunWith(RobolectricTestRunner.class)
public class Audio252292Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    /**
     * Opens the context menu for list position 1 and selects only the items in group 2, then
     * settles the host so the work this triggers finishes before the caller asserts.
     */
    private void chooseNotificationSound(Activity screen, RecyclerView recycler) {
        for (MenuItem item : ScreenTest.contextMenu(recycler, 1)) {
            if (item.getGroupId() == 2) screen.onContextItemSelected(item);
        }
        host.settle();
    }

    @Test
    public void notificationSoundAsksForStorageFirst() {
        MainActivity launcher = host.launch();
        Activity screen = host.open(launcher, launcher.getString(R.string.Audio252292_activity_title));
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // Measuring and laying out the RecyclerView makes it create its child views; without this
        // the list has no rows to open a context menu on.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        // Storage and the media store are in place before the first pick, so the only thing
        // missing on that attempt is the permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SetRingtoneServiceTest.LegacyMediaStore());

        chooseNotificationSound(screen, recycler);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // No notification URI may exist yet: the first pick must stop at the permission request.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseNotificationSound(screen, recycler);
        // The expected value is the external audio content URI with the path segment 1 appended,
        // the id the test expects the registered media store to give the chosen track.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
    }
}
