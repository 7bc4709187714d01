package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification sound or alarm sound. The track is copied
 * into the public Ringtones, Notifications or Alarms folder and registered with the media store.
 * Each request is answered with one local broadcast, RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        boolean set = false;
        // A live stream has no file to copy.
        if ((item != null) && !item.type.isLiveStream()) {
            try {
                set = setSound(item, folder, type);
            } catch (IOException | RuntimeException e) {
                // RuntimeException covers the SecurityException of a missing settings permission.
                e.printStackTrace();
            }
        }
        Intent result = new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR"));
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The file takes the track's title ("/" would make it a folder) and the source's extension.
        String name = Uri.parse(item.uri).getLastPathSegment();
        String extension = (name.lastIndexOf('.') >= 0) ? name.substring(name.lastIndexOf('.') + 1) : "";
        File file = new File(Environment.getExternalStoragePublicDirectory(directory),
                item.title.replace('/', '_') + (extension.length() > 0 ? "." + extension : ""));
        file.getParentFile().mkdirs();

        if (item.isRemote()) {
            FileFetcher.download(item.uri, file, null, null, null);
        } else {
            // An asset's uri is relative to the playlist's folder; any other uri is a file path.
            String assetName = ((folder != null) && !"".equals(folder)) ? folder + "/" + item.uri : item.uri;
            copy(item.isAsset() ? getAssets().open(assetName) : new FileInputStream(item.uri), file);
        }

        // A row left from an earlier copy of the same file is replaced.
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri soundUri = getContentResolver().insert(contentUri, values);
        if (soundUri == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
        return true;
    }

    private static void copy(InputStream in, File toFile) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(toFile);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
