/*
 * Checks SetRingtoneService by handing it an AudioItem, its asset folder and a ringtone type, then
 * reading its local broadcast, the copied file, the row it inserted and the system default.
 * LegacyMediaStore is registered under MediaStore.AUTHORITY and records inserts by path. setSound
 * installs it, listens for RINGTONE_SET and ERROR, and runs onHandleIntent directly before
 * flushing the main looper. An asset track is copied and set as the notification sound; a stream
 * track as an alarm gives only ERROR.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Prefix of the service's actions and extra keys.
     */
    private static final String PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.";
    /**
     * Asset folder that the service resolves an ASSET track's file name against, as in FOLDER +
     * "/track1.mp3".
     */
    private static final String FOLDER = "Audio252263/playlist_732749_417767_252263";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * One store per test instance, so the rows begin empty in each test.
     */
    private final LegacyMediaStore mediaStore = new LegacyMediaStore();

    /**
     * The device's media store as an app targeting API 28 sees it: rows are registered by file
     * path. Robolectric's own fake is the API 30 store, which refuses file paths.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Insert order is kept, so rows.get(0) is the first row the service registered.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries always return null, so no lookup of an existing row can succeed.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids are the row count, 1-based, so the first insert yields the given URI with "/1"
            // appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }

    private void setSound(AudioItem item, int type) {
        // Replaces any provider already registered under the media authority, so the service's
        // inserts land in mediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // Keeps broadcasts that carry CATEGORY_DEFAULT matching, since all of an intent's
        // categories must appear in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getAction());
            }
        }, filter);
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", item);
        intent.putExtra(PREFIX + "AUDIO_FOLDER", FOLDER);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // Runs the work synchronously on the test thread instead of an IntentService worker
        // thread.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // Delivers the service's local broadcasts into answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsAnAssetTrackAsTheNotificationSound() throws Exception {
        setSound(new AudioItem("track1.mp3", "Goal", "", AudioItem.TrackType.ASSET), RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(Arrays.asList(PREFIX + "RINGTONE_SET"), answers);

        // The expected copy is named after the item's title, "Goal", plus ".mp3", in the public
        // notifications directory.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "Goal.mp3");
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        InputStream in = context.getAssets().open(FOLDER + "/track1.mp3");
        byte[] buffer = new byte[8192];
        // Reads the whole asset in 8192-byte chunks until read returns -1.
        for (int count; (count = in.read(buffer)) != -1; ) {
            asset.write(buffer, 0, count);
        }
        in.close();
        assertArrayEquals(asset.toByteArray(), Files.readAllBytes(copy.toPath()));

        ContentValues row = mediaStore.rows.get(0);
        // The row is registered by the copy's absolute path in the DATA column.
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        // The first insert got id 1, so the default notification sound must point at that row.
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void aLiveStreamIsAnError() {
        // A STREAM item has no file to copy, and the service answers with ERROR alone.
        setSound(new AudioItem("http://127.0.0.1:1/;", "Radio", "", AudioItem.TrackType.STREAM), RingtoneManager.TYPE_ALARM);
        assertEquals(Arrays.asList(PREFIX + "ERROR"), answers);
    }
}
