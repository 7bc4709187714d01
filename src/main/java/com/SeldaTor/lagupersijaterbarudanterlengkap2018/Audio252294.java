/*
 * Shows one playlist of audio tracks in a RecyclerView above a player bar, and controls playback
 * through a bound AudioService. The playlist is either built at once from resource arrays or
 * loaded or expanded by the Audio252294_PlaylistManager service. That service's results come back
 * as local broadcasts to PlaylistManagerReceiver, which replaces the playlist field and hands it
 * to AudioService through syncPlaylist. Playback broadcasts reach AudioServiceReceiver, which
 * keeps the seek bar, time labels, title and play or pause buttons current. onStart binds the
 * service and registers the receivers, and onStop undoes both, so UI updates arrive only while the
 * activity is started. Shuffle and repeat modes persist in shared preferences, and the context
 * menu drives ringtone setting, sharing, the track info dialogs and the cache actions.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Listens to clicks on the player bar buttons, and to row clicks and context menu creation from
 * PlaylistAdapter, which receives this activity as both listeners in refreshList.
 */
public class Audio252294 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	//// FIELDS ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();

	/**
	 * Stays -1 until onCreate asks AppNameProvider for the resource id; the share fallbacks use it
	 * to name the app.
	 */
	int appNameId = -1;
	/**
	 * Vertical scroll offset of the track info dialog; onSaveInstanceState captures it and
	 * onPrepareDialog restores it after layout.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings feed the sections of dialog 2; onPrepareDialog hides any section whose
	 * string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * playlistExpandable means the track resources must go through the playlist manager; it
	 * controls the refresh action, saving in onStop and reloading in onRestart. autoPlayFirst asks
	 * for track 0 to play once the service is available.
	 */
	private boolean playlistExpandable, autoPlayFirst;

	/**
	 * The item whose details are being fetched for dialog 3; it is saved as a parcelable so a
	 * recreated activity forces a fresh playlist load.
	 */
	AudioItem trackInfoItem;
	/**
	 * True while dialog 2 is meant to be visible; the dialog's OK button and its cancel listener
	 * reset it.
	 */
	boolean showingTrackInfo;
	private static boolean firstRun = true;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Carries the ringtone type (1 to 3) and track position across the asynchronous permission and
	 * settings flows; -1 means nothing is pending, and every outcome resets both.
	 */
	private int pendingPermissionType = -1, pendingTrackIndex = -1;

	/**
	 * recyclerView is assigned in onCreate, and several handlers call getAdapter on it without a
	 * null check, so they depend on onCreate having run.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * refreshItem stays null until the options menu exists, or when refresh is removed.
	 * startProgressWhenReady remembers a spinner request made before then, and needRefreshAction
	 * decides whether the refresh item is kept.
	 */
	private MenuItem refreshItem;
	private boolean startProgressWhenReady, needRefreshAction;

	/**
	 * The activity's playlist; whole instances replace it from manager broadcasts, and
	 * onServiceConnected may swap in the service's own instance.
	 */
	private Playlist playlist;
	private CacheController cacheController;
	/**
	 * Set in onServiceConnected and cleared only in onDestroy; it is null until the first bind
	 * completes, which is why most handlers check it.
	 */
	private AudioService audioService;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	private AudioCacheService cacheService;
	/**
	 * serviceBound is true between connection and disconnection or onStop; cacheBound follows
	 * cacheConnection the same way.
	 */
	private boolean serviceBound = false, cacheBound;
	/**
	 * The three receivers are non-null only between onStart and onStop, which create and register
	 * them and later unregister and null them.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * View references are looked up lazily; onStop nulls seekBar and trackTitleView so later code
	 * finds them again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * Colour from the toolbar palette swatch, applied to the player bar background.
	 */
	private int toolbarColor;
	/**
	 * Last text put in the title view, kept even when the view is missing; it is compared with the
	 * no_track string and saved in the instance state.
	 */
	private String statusText;
	private ImageButton playButton, pauseButton;
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * One Toast reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * The running metadata load for the track info dialog; onDestroy or cancelling the wait dialog
	 * cancels it.
	 */
	InfoLoadTask metadataTask;
	/**
	 * activeColor tints the play controls and time text, and inactiveColor, a dimmed form of it,
	 * tints shuffle and repeat when off; applyThemeColors recomputes both.
	 */
	private int activeColor = 0xdfffffff, inactiveColor = 0xdfffffff;
	/**
	 * True from a bindService call until onStop; it stops onStart binding twice before the
	 * connection arrives, and onStop unbinds when this or serviceBound is set.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches that decide which context menu entries and whether the share action are
	 * offered.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true,
			shareMenuEnabled = true;

	/**
	 * Flipped on every blink tick to alternate the current time between visible and invisible.
	 */
	private boolean blinkOn = false;

	/**
	 * Checked by isNewBadHtml against a stream uri, and carried through the instance state under
	 * "LastBad7Html"; volatile makes writes from any thread visible to readers.
	 */
	volatile String lastBadHtml;
	/**
	 * A no-argument Handler attaches to the looper of the thread that creates the activity, so
	 * posted runnables run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Track position from the AutoPlayTrack intent extra on a fresh launch; -1 means none, and the
	 * first auto-play check resets it.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	//// OVERRIDABLE METHODS //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String[] getParentClassNamesArray() {
		// Names of the activities that can act as parent, from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio252294_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void onToolbarSwatchReady(int vibrant, int primaryColor) {
		// -1 means no vibrant swatch, so the player bar keeps its current background.
		if(vibrant != -1) {
			toolbarColor = vibrant;
			LinearLayout playButtonBar = (LinearLayout)findViewById(R.id.music_controls);

			if(playButtonBar != null) {
				playButtonBar.setBackgroundColor(toolbarColor);
			}
		}

		// Runs even without a vibrant swatch; primaryColor of -1 makes applyThemeColors fall back
		// to the toolbar theme.
		applyThemeColors(primaryColor);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker under the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onUserLeaveHint() { }

	/**
	 * Reports false to the superclass for its custom window colour handling.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// After the superclass's delayed ad work, loads a content ad into contentAdLayout.
		AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//// SETTERS AND GETTERS ///////////////////////////////////////////////////////////////////////////////////////////

	private static String getEventName() {
		// Always yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * statusText is stored before the view lookup, so the no_track comparisons and saved state
	 * still work while the view is missing.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;

		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Finds the current time view on first use and sets its text when the view exists.
	 */
	private void setCurrentTimeText(String text) {
		if(this != null) {
			if(this.currentTimeView == null) {
				this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
			}
			if(this.currentTimeView != null) {
				this.currentTimeView.setText(text);
			}
		}
	}

	/**
	 * Finds the total time view on first use and sets its text when the view exists.
	 */
	private void setTotalTimeText(String text) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to a localized label for the error toasts in setRingtone; any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}

	//// HELPER METHODS ///////////////////////////////////////////////////////////////////////////////////////////////////

	// Request codes 1, 2 and 3 stand for ringtone, notification sound and alarm sound.
	private void requestRingtoneAccess(final int type, final int trackIndex) {
		// Stored first so the dialog callbacks and onRequestPermissionsResult can recover them;
		// the type doubles as the permission request code.
		pendingPermissionType = type;
		pendingTrackIndex = trackIndex;

		if(ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale should be shown, a confirmation dialog comes first; OK issues the
			// request, and Cancel or dismissal clears the pending values.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case Dialog.BUTTON_POSITIVE:
										// Reads pendingPermissionType from the field, which still
										// equals type unless another request has replaced it
										// meanwhile.
										ActivityCompat.requestPermissions(Audio252294.this,
												new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingPermissionType);
										break;

									case Dialog.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else {
				// No rationale needed: ask directly, with the type as request code so
				// onRequestPermissionsResult can pick the ringtone kind.
				ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
		else {
			// Storage access is already granted, so the ringtone is set at once; a type outside 1
			// to 3 sets nothing but still clears the pending state.
			switch(type) {
				case 1:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Starts the playlist manager's LOAD action for the saved JSON file, passing the maximum age
	 * in milliseconds; PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts that report the result.
	 */
	private void startLoadPlaylist(long maxAgeMillisecs) {
		Intent playlistIntent = new Intent(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.action.LOAD", null, this,
				Audio252294_PlaylistManager.class);
		playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
				"Audio252294_playlist.json");
		playlistIntent.putExtra(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(playlistIntent);
	}

	/**
	 * Clears the task and pending item first, so cancelling the wait dialog afterwards does
	 * nothing; the UI work is posted to the handler to run on its thread whatever thread the
	 * caller is on.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata shoutcastInfo) {
		metadataTask = null;
		trackInfoItem = null;

		if(handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Dismisses and discards wait dialog 3 before the info dialog 2 is shown.
					removeDialog(3);

					String s;

					// With no metadata, or the value returned by TrackMetadata.empty(), only the
					// item title and description are shown and the stream section stays empty.
					if(shoutcastInfo == null || shoutcastInfo == TrackMetadata.empty()) {
						trackInfoTitle = item.title;
						s = "";
					}
					else {
						String crLf = System.getProperty("line.separator");
						s = "";

						// A non-empty song title is appended after a blank line: item "Radio" with
						// song "Hit" gives "Radio", two separators, then "Hit".
						trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? item.title + crLf + crLf +
								shoutcastInfo.getSongTitle() : item.title;

						// Any non-zero status reads as online; zero reads as offline.
						s += getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online :
								R.string.metadata_status_offline) + crLf;

						s += getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners,
								shoutcastInfo.uniqueListeners) + crLf;

						s += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + crLf;

						s += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + crLf;

						s += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
					}

					// Artist, album and year are always emptied here, so onPrepareDialog hides
					// those sections.
					trackInfoShoutcast = s;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					// showDialog(2) builds the dialog once through onCreateDialog, and
					// onPrepareDialog fills it from the fields set above on every show.
					showDialog(2);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Pause appears only while the service plays this activity's playlist; when it plays another
	 * playlist, or nothing, play appears instead.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean visible = isPlaying && isPlayingThisPlaylist();

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(visible) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(visible) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * SEQUENTIAL resets the drawable and dims it, SHUFFLE keeps the drawable and tints it active,
	 * and any other value falls back to the dimmed icon and returns early.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleImage = (ImageButton)findViewById(R.id.indicator_shuffle);

		if(shuffleImage != null) {
			int whichColor;

			switch(shuffleMode) {
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					whichColor = inactiveColor;
					break;

				case SHUFFLE:
					whichColor = activeColor;
					break;

				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			shuffleImage.setColorFilter(whichColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The local playlist is reshuffled whenever SHUFFLE is chosen. The service's copy is
	 * reshuffled only when hasSameOrder reports a different order from the local playlist, or when
	 * there is no local playlist.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
		if(playlist != null) {
			playlist.shuffleMode = shuffleMode;

			if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;

		if(currentPlaylist != null) {
			currentPlaylist.shuffleMode = shuffleMode;

			if(shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
					(playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true)) {
				currentPlaylist.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

		// Stores the mode under PLAYLIST_MODE as its enum name, which getShuffleMode reads back
		// with valueOf.
		SharedPreferences prefs = getPrefs();

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so a read straight afterwards already sees the new
				// mode.
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK the repeat-one drawable; OFF
	 * is dimmed and the two active modes take activeColor.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);

		if(repeatImage != null) {
			int whichColor;

			switch(repeatMode) {
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					whichColor = inactiveColor;
					break;

				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					whichColor = activeColor;
					break;

				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatImage.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					whichColor = activeColor;
					break;

				default:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			repeatImage.setColorFilter(whichColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon, persists it as
	 * REPEAT_MODE and shows an optional toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getPrefs();

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * True only for a non-null uri that differs from lastBadHtml; null input gives false.
	 */
	private boolean isNewBadHtml(String html) {
		if(html != null && !html.equals(lastBadHtml)) {
			return true;
		}

		return false;
	}

	/**
	 * Static so CacheSyncTask can call it with its activity; false when the cache service is
	 * unbound or the path is null or empty, otherwise the service resolves the cached path and the
	 * file's presence on disk decides.
	 */
	private static boolean cachedFileExists(Audio252294 audio, String filePath) {
		return audio.cacheService != null && filePath != null && filePath.length() > 0 &&
				new File(audio.cacheService.getCachedFilePath(filePath)).exists();
	}

	/**
	 * With the menu item present the spinner starts at once; otherwise the request is deferred to
	 * onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		if(refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the deferred flag as well, so a later menu creation does not restart the spinner.
	 */
	private void stopRefreshProgress() {
		if(refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Both buttons share clickListener, which tells them apart by which; the back button triggers
	 * cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
								   DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * With swatchPrimaryColor -1 the active colour comes from the toolbar theme's text colour,
	 * when that theme attribute resolves; otherwise the swatch colour is used directly.
	 */
	private void applyThemeColors(int swatchPrimaryColor) {
		if(swatchPrimaryColor == -1) {
			int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

			if(toolbarThemeRes != 0) {
				activeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeRes));
			}
		}
		else {
			activeColor = swatchPrimaryColor;
		}

		int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		// Defaults to the active colour and is dimmed only when a toolbar theme exists to dim
		// against.
		inactiveColor = activeColor;

		if(toolbarThemeRes != 0) {
			Context toolbarThemedContext = ThemeUtils.obtainTheme(this, toolbarThemeRes);
			inactiveColor = ThemeUtils.getDimmedColor(toolbarThemedContext, activeColor);
		}

		// Play, pause, prev, next and the time and title text all take the active colour.
		ImageView btn = (ImageView)findViewById(R.id.play);
		if(btn != null) {
			btn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		btn = (ImageView)findViewById(R.id.pause);
		if(btn != null) {
			btn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.track_title);
		if(tv != null) {
			tv.setTextColor(activeColor);
		}

		tv = (TextView)findViewById(R.id.time_current);
		if(tv != null) {
			tv.setTextColor(activeColor);
		}

		btn = (ImageView)findViewById(R.id.prev);
		if(btn != null) {
			btn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		btn = (ImageView)findViewById(R.id.next);
		if(btn != null) {
			btn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		// Shuffle and repeat start dimmed; updateShuffleIcon and updateRepeatIcon re-tint them
		// from the stored modes when the service connects.
		btn = (ImageView)findViewById(R.id.indicator_shuffle);
		if(btn != null) {
			btn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		btn = (ImageView)findViewById(R.id.indicator_repeat);
		if(btn != null) {
			btn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		tv = (TextView)findViewById(R.id.time_total);
		if(tv != null) {
			tv.setTextColor(activeColor);
		}
	}

	/**
	 * Before Android M no runtime grant is needed to write system settings, so this returns true.
	 */
	private boolean canWriteSettings() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		else {
			return true;
		}
	}

	/**
	 * Remembers the request, asks for confirmation, then opens the system write-settings screen;
	 * onActivityResult picks up again under request code 50.
	 */
	private void requestWriteSettings(final int type, final int trackIndex) {
		pendingPermissionType = type;
		pendingTrackIndex = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case Dialog.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package URI opens the settings page for this application
								// only.
								intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
								startActivityForResult(intent, 50);
								break;

							case Dialog.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	// Hands the given playlist to the service, keeping the service's current track where possible.
	static void syncPlaylist(Audio252294 audio, Playlist newPlaylist) {
		// Does nothing until the service is bound and a playlist exists.
		if(audio.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audio.audioService.getPlaylist();

			if(currentPlaylist != null) {
				Playlist.prepare();

				// When the service holds a different list whose isSamePlaylist check fails, this
				// returns early and the service keeps its own playlist.
				if(!currentPlaylist.isEqualTo((Object)audio.playlist)) {
					if(!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's index stays when it still points at the service's current
					// item; otherwise the current item is looked up in newPlaylist, first by
					// indexOf and then by uri, giving -1 when absent.
					int index = currentPlaylist.getCurrentIndex();

					if(index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index),
							audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();

						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);

							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}

					// An invalid index, such as -1, leaves newPlaylist's own current index
					// unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's playback state is copied so rows drawn from the new playlist match
				// what the service is doing.
				newPlaylist.playerState = audio.audioService.getState();
			}

			// Every handover also sets startIndex to 0.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.startIndex = 0;
		}
	}

	/**
	 * Requires mounted external storage, a playlist, a valid position and a non-live item; each
	 * failed check ends in its own toast.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(this.playlist != null) {
				AudioItem item = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;

				if(item != null) {
					if(!item.type.isLiveStream()) {
						// A device without a phone radio can still set notification and alarm
						// sounds, but not the call ringtone.
						if(hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService receives the item, the playlist folder and the
							// RingtoneManager type.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
									this.playlist.folder);
							intent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Without a bound service only the local current index moves; playback starts only when
	 * audioService is present.
	 */
	private void playTrack(int trackIndex) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}

		// The item comes from the adapter, so recyclerView must exist and its adapter must hold a
		// row at trackIndex.
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;

		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(this.playlist);
				audioService.startIndex = 0;
				// Auto-play is turned off before the explicit play intent carrying TRACK_INDEX is
				// sent.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Nulling the view makes refreshPlaybackUi reload the title from the service's
				// now-playing text.
				this.trackTitleView = null;

				// When unbound, the play intent itself is used to bind, and onServiceConnected
				// refreshes the UI once connected.
				if(!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Holds the shuffle and repeat modes; list position and player state go to getPreferences
	 * instead.
	 */
	private SharedPreferences getPrefs() {
		return this.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity",
				MODE_PRIVATE);
	}

	/**
	 * valueOf never returns null and throws on a stored name that is not a constant, so the
	 * fallbacks below run only when prefs itself is null.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = this.getPrefs();

		if(prefs != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}

		if(shuffleMode == null) {
			if(this.playlist != null) {
				shuffleMode = this.playlist.shuffleMode;
			}
			else if(this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Same scheme as getShuffleMode, with REPEAT_MODE defaulting to OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = this.getPrefs();

		if(prefs != null) {
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}

		if(repeatMode == null) {
			if(this.playlist != null) {
				repeatMode = this.playlist.repeatMode;
			}
			else if(this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			}
			else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Registers a skeleton playlist with the manager first, then starts EXPAND with the four track
	 * resource arrays and asks for the result to be saved; the spinner runs until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING stops it.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio252294_PlaylistManager.class);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.path = "Audio252294/playlist_732749_417767_252294";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		// The class name is the playlist id, the same id onCreate's non-expandable branch uses.
		playlistExpander.id = this.getClass().getName();

		// The manager reads this static current playlist when it handles the intent, so it must be
		// set before startService.
		Audio252294_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio252294_track_files);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio252294_track_titles);
		expandIntent.putExtra(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio252294_track_descriptions);
		expandIntent.putExtra(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio252294_track_types);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
				"Audio252294_playlist.json");
		expandIntent.putExtra(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		startRefreshProgress();
	}

	/**
	 * False whenever the service is unbound or there is no local playlist.
	 */
	private boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * On the first call the adapter is created with this activity as both listeners; later calls
	 * only hand it the new playlist.
	 */
	private void refreshList() {
		if(recyclerView == null) {
			return;
		}
		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist,
					R.layout.audio_list_row_audio252294));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

			if(adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		// Scrolls back to the row stored by savePosition, row 0 when nothing is stored.
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

		if(prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);

			if(layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}

		// Auto-play waits here until both a playlist and the service exist; otherwise
		// onServiceConnected takes the request instead.
		if(this.playlist != null && audioService != null) {
			// An explicit track takes precedence and is cleared after one check, whether or not it
			// played. It plays only when the service is stopped, or paused on another playlist, so
			// a playing service is never interrupted.
			if(autoPlayTrack >= 0) {
				boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());

				if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if(autoPlayFirst) {
				boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());

				if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			}
			else {
				// Neither request is pending, so autoPlayFirst needs no reset.
				return;
			}

			autoPlayFirst = false;
		}
	}

	/**
	 * The manager reads its static current playlist when it handles SAVE, so the playlist is
	 * registered before the service starts.
	 */
	private void savePlaylistState() {
		Intent playlistIntent = new Intent(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.action.SAVE", null, this,
				Audio252294_PlaylistManager.class);

		playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
				"Audio252294_playlist.json");
		Audio252294_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, together with the
	 * player state name and current index.
	 */
	private void savePosition() {
		if(layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if(listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();

				if(editor != null) {
					editor.putInt("listIndex", listIndex);

					if(playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * When no TelephonyManager is available the device counts as having a radio.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The seek bar is looked up again on every call because onStop nulls it.
	 */
	private void refreshPlaybackUi() {
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);

		if(this.seekBar != null) {
			// Live values appear only while the service is bound and playing this playlist;
			// otherwise the bar is reset to the no track state.
			if(audioService != null && this.isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(true);

				String onDeck = null;

				if(audioService.hasTrack()) {
					this.seekBar.setMax(audioService.getDuration());

					// The title is reloaded only when the view was dropped or still shows nothing
					// or no_track, so a custom title such as an error message survives.
					if(trackTitleView == null || statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();

					// Position -1 shows 0:00 and an empty bar.
					if(position != -1) {
						this.seekBar.setProgress(position);
						onDeck = TimeFormatter.format(position);
					}
					else {
						this.seekBar.setProgress(0);
						onDeck = "0:00";
					}

					setCurrentTimeText(onDeck);

					int trackDuration = audioService.getDuration();
					onDeck = (trackDuration != -1) ? TimeFormatter.format(trackDuration) : "0:00";
					setTotalTimeText(onDeck);

					if(audioService.isPlaying()) {
						// Starts the one-second progress ticks only while audio is actually
						// playing.
						this.seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					this.seekBar.setProgress(0);
				}

				// The listener is replaced on every refresh.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) { }

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) { }

					@Override
					public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
						// A drag seeks the service only while it plays this playlist; the time
						// label follows the thumb either way.
						if(fromUser && Audio252294.this != null && audioService != null) {
							if(isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
				});

				updatePlayButtons(audioService.isPlaying());
			}
			else {
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Each tick toggles the current time label, making it blink while playback is paused.
	 */
	private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * Each run copies the service position into the bar and label, and reposts itself every 1000
	 * ms only while playing, so the chain ends when playback pauses or stops.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			if(Audio252294.this != null && audioService != null && (seekBar != null)) {
				String onDeck;
				int currentPosition = audioService.getPosition();

				if(seekBar != null) {
					// Position -1 shows 0:00.
					if(currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						onDeck = TimeFormatter.format(currentPosition);
					}
					else {
						seekBar.setProgress(currentPosition);
						onDeck = "0:00";
					}

					setCurrentTimeText(onDeck);

					if(audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * Restores the label to visible so a stopped blink never leaves it hidden; nothing happens
	 * before the label has been found.
	 */
	void stopBlink() {
		if(blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	//// INNER CLASSES ////////////////////////////////////////////////////////////////////////////////////////////////////

	////
	// The Android system calls this when binding to the service.
	// You receive here an object that allows us to communicate with the service.
	////

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder localBinder) {
			// The binder exposes the service through serviceReference.
			ServiceBinder binder = (ServiceBinder)localBinder;

			Audio252294.this.audioService = (AudioService)binder.serviceReference.get();
			// Flagged as bound before the UI refresh so later binds are skipped.
			Audio252294.this.serviceBound = true;

			Audio252294.this.refreshPlaybackUi();

			// A service already paused on this playlist resumes the blinking time label.
			if(audioService != null) {
				if(isPlayingThisPlaylist()) {
					if(audioService.getState() == AudioService.PlaybackState.Paused) {
						if(blinkController != null) {
							blinkController.start();
						}
					}
				}
			}

			// The service's non-empty playlist, when it is the same one, becomes the local
			// playlist, so both share one instance with its index and order. An empty or missing
			// service playlist is replaced by the local one, and a different playlist is left
			// alone.
			if(Audio252294.this.playlist != null && Audio252294.this.audioService != null) {
				Playlist currentPlaylist = Audio252294.this.audioService.getPlaylist();

				if(currentPlaylist != null && currentPlaylist.size() != 0) {
					if(Audio252294.this.playlist.isSamePlaylist(currentPlaylist)) {
						Audio252294.this.playlist = currentPlaylist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

						if(adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(Audio252294.this.playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}

				// Auto-play requested in onCreate runs here once the service is available, then
				// both requests are cleared. As in refreshList, it plays only when the service is
				// stopped, or paused on another playlist.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist());
				if(autoPlayTrack >= 0) {
					if(canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if(autoPlayFirst) {
					if(canAutoPlay) {
						playTrack(0);
					}
					autoPlayFirst = false;
				}
			}

			// Icons follow the stored modes once the service is known.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the bound flag is cleared; the audioService reference stays until onDestroy.
			Audio252294.this.serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder localBinder) {
			ServiceBinder binder = (ServiceBinder)localBinder;

			Audio252294.this.cacheService = (AudioCacheService)binder.serviceReference.get();
			Audio252294.this.cacheBound = true;
			// Calls mergeAndDelete with the shared cache file name, then makeCurrent with this
			// activity's own file name, in that order.
			Audio252294.this.cacheService.mergeAndDelete("audio_cache.dat");
			Audio252294.this.cacheService.makeCurrent("Audio252294_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Audio252294.this.cacheBound = false;
			// Drops the bound flag and the cache controller reference.
			Audio252294.this.cacheController = null;
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Registered in onStart for the playback broadcast actions.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		////
		// Called when the BroadcastReceiver receives an Intent broadcast.
		////

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about any playlist other than this activity's are ignored.
			if(!isPlayingThisPlaylist()) {
				return;
			}

			if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
				int playerTypeOrdinal = intent.getIntExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or names no PlaybackState.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

				switch(state) {
					// Preparing already shows pause and resets the time, before playback actually
					// starts.
					case Preparing:
						if(audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						stopBlink();
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;

					case Playing:
						refreshPlaybackUi();
						updatePlayButtons(true);
						stopBlink();
						break;

					// Paused starts the blinking current time.
					case Paused:
						updatePlayButtons(false);
						if(blinkController != null) {
							blinkController.start();
						}
						break;

					// The seek bar may have been nulled by onStop, so it is looked up again.
					case Stopped:
						if(seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayButtons(false);
						stopBlink();

						// The title is blanked on stop unless it already shows the no_track text.
						if(statusText != null &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
				}

				// Rows are redrawn so each row can reflect the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the position update is dropped, label included.
				if(seekBar != null) {
					int position = intent.getIntExtra(
							"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");

				// An empty or missing text becomes no_track; a stopped service blanks the title
				// instead, matching the Stopped case above.
				if(text == null || (text != null && text.length() == 0)) {
					text = getString(R.string.no_track);
				}
				else if(audioService != null &&
						audioService.getState() == AudioService.PlaybackState.Stopped) {
					if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}

				setTrackTitle(text);
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");

				// The error text replaces the track title.
				if(message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		////
		// Called when the BroadcastReceiver receives an Intent broadcast.
		////

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {

			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Registered in onStart for the playlist manager's result and error broadcasts.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Worked out before playlist is replaced: the service gets the new list if it had
				// none or held the previous version of this playlist.
				boolean toggleService =
						audioService != null && (audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The loaded playlist is read from the manager's static current playlist, not from
				// the intent.
				Playlist currentPlaylist = Audio252294_PlaylistManager.getCurrentPlaylist();

				if(currentPlaylist != null) {
					playlist = currentPlaylist;

					// The stored modes override whatever modes the saved file held.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(Audio252294.this, playlist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The playlist is saved straight after loading, with the applied modes.
					savePlaylistState();

					if(toggleService) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					refreshPlaybackUi();
					if(audioService != null) {
						if(isPlayingThisPlaylist()) {
							if(audioService.getState() == AudioService.PlaybackState.Paused) {
								if(blinkController != null) {
									blinkController.start();
								}
							}
						}
					}
				}
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist could be used, so the playlist is built again from the
				// resources.
				expandPlaylist();
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same handling as PLAYLIST_LOADED without the save.
				boolean toggleService =
						audioService != null && (audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist currentPlaylist = Audio252294_PlaylistManager.getCurrentPlaylist();

				if(currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(Audio252294.this, playlist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if(toggleService) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// The spinner stops even when the manager returned no playlist.
				stopRefreshProgress();
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			}
			else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusName = intent.getStringExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");

				if(statusName != null) {
					// valueOf throws for an unknown status name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch(status) {
						// Only an expansion error needs action here, ending the refresh spinner.
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;

						case ERROR_SAVING:
							break;

						case ERROR_LOADING:
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * A background pass that reconciles the cache service's records with the files on disk and
	 * with playback state; the audio field must be set before execution. It yields a Boolean
	 * telling onPostExecute whether the list needs redrawing.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio252294 audio;

		@Override
		protected final Object doInBackground(Object[] parms) {
			boolean playlistChanged = false;

			// Nothing can be checked without both a playlist and a cache service, so it reports no
			// change.
			if(audio.playlist == null || audio.cacheService == null) {
				if(audio.playlist != null) {
					AudioCacheService service = audio.cacheService;
				}

				return new Boolean(playlistChanged);
			}

			int count;
			boolean isCurrentPlaylist, isCurrentAudioItem;
			AudioItem tempItem;
			String url;
			CacheItem tempCacheItem;
			boolean deletedFromCache;
			CacheItem.CacheState cacheState;

			// The two settings are read once per run.
			boolean keepItemsInCache = CacheSettings.isCacheEnabled();
			boolean autoDownloadItems = CacheSettings.isQueueEnabled();

			if(audio.audioService != null) {
				isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

				// While another playlist plays, items are compared with AudioItem.empty() instead
				// of the service's item.
				AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				count = audio.playlist.size();

				// The loop stops early once the task is cancelled, as onStop does.
				for(int i = 0; i < count && !isCancelled(); i++) {
					tempItem = audio.playlist.getItem(i);

					if(tempItem != null) {
						url = tempItem.uri;
						isCurrentAudioItem = tempItem.isSameAs(currentItem);

						if(audio.cacheService.contains(url)) {
							tempCacheItem = audio.cacheService.getItem(url);

							// A downloaded record loses its cached flag when caching is off or its
							// file is gone; caching off gives keepItemsInCache false, so
							// deletedFromCache is true.
							if(tempCacheItem.downloaded) {
								deletedFromCache = !(keepItemsInCache && cachedFileExists(audio, tempCacheItem.fileName));

								if(deletedFromCache) {
									audio.cacheService.setCached(url, false);
									playlistChanged = true;
								}
							}
							else {
								// A record not flagged downloaded but in DOWNLOADED state is reset
								// to NONE when its file is missing, or flagged cached when the
								// file exists; both count as a change.
								if(tempCacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									deletedFromCache = !(keepItemsInCache &&
											cachedFileExists(audio, tempCacheItem.fileName));

									if(deletedFromCache) {
										audio.cacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									else {
										audio.cacheService.setCached(url, true);
									}

									playlistChanged = true;
								}
							}

							cacheState = tempCacheItem.state;

							// With queueing enabled, QUEUED items start downloading when cacheable
							// and not live.
							if(autoDownloadItems && cacheState == CacheItem.CacheState.QUEUED) {
								if(tempItem.isCacheable() && !tempItem.type.isLiveStream()) {
									audio.cacheService.download(tempItem.uri);
								}
							}
							else if(cacheState == CacheItem.CacheState.PLAYING ||
									cacheState == CacheItem.CacheState.STREAMING) {
								// PLAYING or STREAMING on an item that is no longer the current
								// one becomes STOPPED.
								if(!isCurrentPlaylist || !isCurrentAudioItem) {
									audio.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);

									playlistChanged = true;
								}
							}
						}

						// The current item takes STREAMING, PLAYING or PAUSED from the service; a
						// stopped service leaves its status alone.
						if(isCurrentPlaylist && isCurrentAudioItem) {
							if(audio.audioService.isPlaying()) {
								if(audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
									playlistChanged = true;
								}
								else {
									audio.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
									playlistChanged = true;
								}
							}
							else if(audio.audioService.isPaused()) {
								audio.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
								playlistChanged = true;
							}
						}
					}
				}
			}
			else {
				// Without the service only the file checks run, with no playback status changes.
				count = audio.playlist.size();

				for(int i = 0; i < count && !isCancelled(); i++) {
					tempItem = audio.playlist.getItem(i);

					if(tempItem != null) {
						url = tempItem.uri;

						if(audio.cacheService.contains(url)) {
							tempCacheItem = audio.cacheService.getItem(url);

							if(tempCacheItem.downloaded) {
								deletedFromCache = !(keepItemsInCache && cachedFileExists(audio, tempCacheItem.fileName));

								if(deletedFromCache) {
									audio.cacheService.setCached(url, false);
									playlistChanged = true;
								}
							}
							else {
								if(tempCacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									deletedFromCache = !(keepItemsInCache &&
											cachedFileExists(audio, tempCacheItem.fileName));

									if(deletedFromCache) {
										audio.cacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									else {
										audio.cacheService.setCached(url, true);
									}

									playlistChanged = true;
								}
							}
						}
					}
				}
			}

			return new Boolean(playlistChanged);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object data) {
			boolean playlistChanged = (Boolean)data;

			// A cancelled run leaves the UI untouched.
			if(!isCancelled()) {
				if(playlistChanged && audio.recyclerView != null) {
					RecyclerView.Adapter adapter = audio.recyclerView.getAdapter();

					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	//// OVERRIDDEN METHODS ///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the player bar, wires its buttons and the list, restores saved state, decides
		// auto-play, then builds or requests the playlist.
		super.onCreate(savedInstanceState);

		boolean fromNotification = false, playlistNeedsRefresh = false;

		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		final int activityTitleId = R.string.Audio252294_activity_title;

		setToolbarTitle(activityTitleId);
		ViewStub buttonBarStub = (ViewStub)findViewById(R.id.music_controls);

		if(buttonBarStub != null) {
			buttonBarStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root id.
			buttonBarStub.setInflatedId(View.NO_ID);

			// When inflation yields nothing the stub is hidden.
			if(buttonBarStub.inflate() == null) {
				buttonBarStub.setVisibility(View.GONE);
			}
		}

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if(btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton)findViewById(R.id.next);
		if(btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton)findViewById(R.id.indicator_repeat);
		if(btn != null) {
			btn.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if(appNameId == -1) {
			appNameId = AppNameProvider.getAppNameResId(this);
		}

		// Restoring with the info dialog open or an info fetch pending sets playlistNeedsRefresh,
		// which forces the reload below with a maximum age of 0.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			playlistNeedsRefresh = showingTrackInfo;
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(trackInfoItem != null) {
				playlistNeedsRefresh = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = this.getIntent();

		if(intent != null) {
			// The AutoPlayTrack extra counts only on a fresh launch; a recreated activity ignores
			// it.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Only a fresh launch not coming from a notification plays track 0; reopening from a
		// notification leaves playback alone.
		autoPlayFirst = savedInstanceState == null && !fromNotification;

		// When the manager is idle, an expandable playlist is loaded with a maximum age of
		// 86400000 ms, one day (24 × 60 × 60 × 1000), or 0 to force a reload; otherwise the
		// playlist is built at once from the resource arrays.
		if(!Audio252294_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio252294_track_types,
					R.array.Audio252294_track_files);

			if(playlistExpandable) {
				needRefreshAction = true;
				startLoadPlaylist(!showingTrackInfo && !playlistNeedsRefresh ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.path = "Audio252294/playlist_732749_417767_252294";

				Playlist.PlaylistExpander trackExpander = playlistExpander.addTracks(this,
						R.array.Audio252294_track_files, R.array.Audio252294_track_titles,
						R.array.Audio252294_track_descriptions, R.array.Audio252294_track_types);
				trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				trackExpander.shuffleMode = getShuffleMode();
				trackExpander.repeatMode = getRepeatMode();
				trackExpander.id = this.getClass().getName();
				playlist = trackExpander.build();
				refreshList();
			}
		}
		else {
			// A load or expansion is already running, so it is left to finish and its broadcast
			// will deliver the playlist.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio252294_track_types,
						R.array.Audio252294_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio252294_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if(display != null) {
			displayRotation = display.getRotation();
		}

		// Theme-derived colours apply until a palette swatch arrives through onToolbarSwatchReady.
		applyThemeColors(-1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves the list position and player state every time the activity leaves the foreground.
		savePosition();
		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request codes 1 to 3 come from requestRingtoneAccess; on a grant the stored track gets
		// the matching ringtone type, on a denial nothing is set.
		switch(requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Pending state is cleared for every request code, the superclass's included.
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
			// 50 is the code used by requestWriteSettings; once writing is allowed the flow
			// continues with the storage permission check, otherwise it is abandoned.
			case 50:
				if(canWriteSettings()) {
					if(pendingPermissionType != -1 && pendingTrackIndex != -1) {
						requestRingtoneAccess(pendingPermissionType, pendingTrackIndex);
					}
				}
				else {
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The parcelable is written only while an info fetch is pending, and its presence on
		// restore forces a playlist reload.
		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the dialog is showing; otherwise no key is
		// written and restore uses 0.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: an EXPANDED status re-expands, a
		// SAVED status reloads with a one-day maximum age, and any other status does nothing.
		if(playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio252294_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}

			if(status == PlaylistStatus.SAVED) {
				startLoadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		// Binds the audio service and registers the receivers, then refreshes the player bar,
		// which shows the no track state until the service connects.
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Skipped while a bind is in flight, so two bindings cannot be requested before
		// onServiceConnected.
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new AudioServiceReceiver();

			if(this.audioServiceReceiver != null) {
				// Registered with LocalBroadcastManager, so only broadcasts sent inside this app
				// arrive.
				localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();

			if(ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();

			if(playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Group ids select the action and item ids carry the row position, which
		// onContextItemSelected reads back.
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem playlistItem = playlist.getItem(position);

			if(playlistItem != null) {
				menu.setHeaderTitle(playlistItem.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs a phone radio; notification and alarm sounds do not.
			if(ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions are ignored.
		if(position < 0) { return; }

		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id is the track position set in onCreateItemContextMenu; -1 is passed on to the
		// superclass.
		int trackIndex = menuItem.getItemId();

		if(trackIndex != -1) {
			int categoryId = menuItem.getGroupId();
			Intent shareIntent = null;

			AudioItem itemPlayed;

			// The group id chosen in onCreateItemContextMenu selects the action.
			switch(categoryId) {
				case 1:							// ringtone
					if(ringtoneEnabled) {
						// Write-settings access is needed first; requestRingtoneAccess then deals
						// with storage access.
						if(canWriteSettings()) {
							requestRingtoneAccess(1, trackIndex);
						}
						else {
							requestWriteSettings(1, trackIndex);
						}
					}
					break;

				case 2:							// notification
					if(notificationEnabled) {
						if(canWriteSettings()) {
							requestRingtoneAccess(2, trackIndex);
						}
						else {
							requestWriteSettings(2, trackIndex);
						}
					}
					break;

				case 3:							// alarm
					if(alarmEnabled) {
						if(canWriteSettings()) {
							requestRingtoneAccess(3, trackIndex);
						}
						else {
							requestWriteSettings(3, trackIndex);
						}
					}
					break;

				case 4:							// share
					if(shareEnabled) {
						if(playlist != null) {
							AudioItem itemShared = playlist.getItem(trackIndex);

							if(itemShared != null) {
								String textToShare = buildNowPlayingText(itemShared);

								// An item yielding no text shares a generic listening message
								// naming the app.
								if(textToShare.length() == 0) {
									textToShare = getString(R.string.listening_to,
											AppNameProvider.getAppName(this, appNameId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				case 6:							// info
					if(playlist != null) {
						AudioItem itemSelected = playlist.getItem(trackIndex);

						if(itemSelected != null) {
							boolean isLive = itemSelected.type.isLiveStream();

							this.trackInfoItem = itemSelected;
							// showDialog(3) makes onPrepareDialog start the metadata fetch for
							// trackInfoItem.
							showDialog(3);
						}
					}
					break;

				case 11:						// download and play
					if(playlist != null) {
						itemPlayed = playlist.getItem(trackIndex);

						if(itemPlayed != null && itemPlayed.isCacheable() && !itemPlayed.type.isLiveStream()) {
							// A fresh request code per PendingIntent keeps it apart from earlier
							// ones that carry the same intent.
							int id = IdGenerator.next();
							Playlist currentPlaylist = this.playlist;
							String title = itemPlayed.title;

							Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
									null, this, AudioService.class);
							playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
									trackIndex);
							playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

							if(currentPlaylist != null) {
								playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
										currentPlaylist.id);
							}

							playIntent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
									Audio252294_PlaylistManager.getActionPrefix());

							if(title != null && !title.isEmpty()) {
								playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
							}

							Intent loadIntent = Audio252294_PlaylistManager.createLoadIntent(this,
									"Audio252294_playlist.json");
							playIntent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

							// The play PendingIntent goes with the download request, to the bound
							// cache service or, with AUTOPLAY true, through a DOWNLOAD intent.
							PendingIntent playPendingIntent = PendingIntent.getService(this, id, playIntent, 0);

							if(playPendingIntent != null) {
								if(this.cacheService != null) {
									this.cacheService.download(itemPlayed.uri, false, true, playPendingIntent);
								}
								else {
									Intent cacheIntent = new Intent(
											"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
											itemPlayed.uri);
									cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
											true);
									cacheIntent.putExtra(
											"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
											playPendingIntent);
									this.startService(cacheIntent);
								}

								getEventName();
								getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				case 12:						// download
					if(playlist != null) {
						itemPlayed = playlist.getItem(trackIndex);

						if(itemPlayed != null && itemPlayed.isCacheable() && !itemPlayed.type.isLiveStream()) {
							// A bound cache service is called directly; otherwise a DOWNLOAD
							// intent with AUTOPLAY false starts it.
							if(this.cacheService != null) {
								this.cacheService.download(itemPlayed.uri);
							}
							else {
								Intent cacheIntent = new Intent(
										"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
										itemPlayed.uri);
								cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
										false);
								this.startService(cacheIntent);
							}
						}
					}
					break;

				case 13:						// cancel download
					if(playlist != null && cacheService != null) {
						itemPlayed = playlist.getItem(trackIndex);

						if(itemPlayed != null) {
							cacheService.cancelDownload(itemPlayed.uri);
						}
					}
					break;

				case 14:
				case 15:						// play
					playTrack(trackIndex);

					getEventName();
					getActivityTitleForAnalytics();
					break;

				case 16:						// pause
					if(audioService != null && playlist != null) {
						// Pause acts only on the row the service is currently on in this playlist;
						// any other row returns true with nothing done.
						boolean stopService = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex);

						if(stopService) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
						else {
							return true;
						}
					}
					break;

				case 17:						// stop
					if(audioService != null && playlist != null) {
						// Stop follows the same rule as pause.
						boolean stopService = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex);

						if(stopService) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
						else {
							return true;
						}
					}
					break;

				case 18:						// rewind
					if(audioService != null && playlist != null) {
						boolean stopService = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex);
						boolean changedPriority = false;

						// On the current track the service seeks to 0; the cached percentage
						// resets either way when the cache service is bound, and the rows are
						// redrawn.
						if(stopService) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if(cacheService != null) {
								cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
							}

							changedPriority = true;
						}
						else if(cacheService != null) {
							cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
							changedPriority = true;
						}

						if(changedPriority) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:						// delete cached file
					if(playlist != null) {
						itemPlayed = playlist.getItem(trackIndex);

						if(itemPlayed != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent
							// carries the item's uri.
							if(this.cacheService != null) {
								this.cacheService.deleteFromCache(itemPlayed.uri);
							}
							else {
								Intent cacheIntent = new Intent(
										"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
										null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
										itemPlayed.uri);
								this.startService(cacheIntent);
							}
						}
					}
					break;

				default:
					// Groups this activity does not handle go to the superclass.
					return super.onContextItemSelected(menuItem);
			}

			return true;
		}

		return super.onContextItemSelected(menuItem);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is still saving or expanding it.
		if(playlistExpandable && !Audio252294_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds when bound or a bind is still pending, so the next onStart binds again.
		if(this.serviceBound || this.bindRequested) {
			this.unbindService(audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if(audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views are dropped so later code looks them up again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();
	}

	@Override
	protected void onDestroy() {
		// Cancels any metadata fetch and the blink timer, and drops the service and item
		// references.
		if(this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}

		if(blinkController != null) {
			blinkController.stop();
		}

		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			// Created once for this id; the inflated view is kept in trackInfoView for
			// onPrepareDialog and onSaveInstanceState.
			case 2:							// track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				return new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();

			case 3:							// please wait
				// Cancelling the wait dialog stops the fetch and discards the dialog, so the next
				// showDialog(3) builds a fresh one.
				ProgressDialog waitDialog = new ProgressDialog(this);
				waitDialog.setMessage(getString(R.string.getting_track_info));
				waitDialog.setIndeterminate(true);
				waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(Audio252294.this.metadataTask != null) {
							Audio252294.this.metadataTask.cancel(true);
							Audio252294.this.metadataTask = null;
							Audio252294.this.trackInfoItem = null;
							Audio252294.this.removeDialog(3);
						}
					}
				});

				return waitDialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
			case 2:							// track info
				// Each section is shown only when its string is non-empty, and hidden otherwise.
				if(showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

					if(titleText != null) {
						titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
								getString(R.string.track_has_no_title));
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// The description sits in a ScrollView whose saved offset is restored.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if(scrollView != null) {
								// Restore the scroll position once the text has been laid out
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:							// please wait
				// Dialog 3 begins the fetch for the selected item; a null item posts the error
				// runnable instead.
				final AudioItem item = this.trackInfoItem;

				if(item != null) {
					if(item.type.isLiveStream()) {
						// Live streams fetch stream info unless the uri equals lastBadHtml; then
						// the info dialog opens at once with empty metadata.
						if(isNewBadHtml(item.uri)) {
							this.trackInfoItem = item;
							ShoutcastInfoListener listener = new ShoutcastInfoListener(this, item);

							StreamInfoTask htmlTask = new StreamInfoTask(listener);
							this.metadataTask = htmlTask;
							htmlTask.execute(new String[] { item.uri });
						}
						else {
							showTrackInfo(item, TrackMetadata.empty());
						}
					}
					else {
						this.trackInfoItem = item;
						TrackInfoCallback listener = new Audio252294TrackInfoLoadedCallback(this, item);

						if(item.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(listener);
							this.metadataTask = assetTask;

							try {
								String trackUrl = item.uri;
								String assetFolder = this.playlist != null ? this.playlist.folder : null;

								// Assets live under the playlist folder when one is set: folder
								// "tracks" with uri "a.mp3" opens "tracks/a.mp3".
								if(assetFolder != null && !"".equals(assetFolder)) {
									trackUrl = assetFolder + "/" + item.uri;
								}

								AssetFileDescriptor afd = getAssets().openFd(trackUrl);
								assetTask.execute(new AssetFileDescriptor[] { afd });
							}
							catch(IOException ioe) {
								ioe.printStackTrace();

								this.metadataTask = null;
								this.trackInfoItem = null;

								if(this.handler != null) {
									this.handler.post(new Audio252294ShowTrackInfoRunnable(this, item));
								}
							}
						}
						else {
							// Items that are neither live nor assets are read through
							// FileMetadataTask using their uri.
							FileMetadataTask fileTask = new FileMetadataTask(listener);
							this.metadataTask = fileTask;
							fileTask.execute(new String[] { item.uri });
						}
					}
				}
				else {
					if(this.handler != null) {
						this.handler.post(new Audio252294TrackInfoErrorRunnable(this));
					}
				}

				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;

		switch(menuItem.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			// handled stays false, so the superclass also receives the shuffle selections.
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_all:
				// Repeat choices take effect only with a playlist; otherwise the superclass gets
				// the item.
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;

			case R.id.refresh:
				// Saves the list position before expanding the playlist again.
				savePosition();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;

			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.share:
				String textToShare = "";

				// Prefers the service's now-playing text, plus the uri for remote items; otherwise
				// it builds text from the local current item, and with nothing at all it names the
				// app.
				if(audioService != null && audioService.hasTrack()) {
					String nowPlayingText = audioService.getNowPlayingText();

					if(nowPlayingText != null && nowPlayingText.length() > 0 &&
									!nowPlayingText.equals(getString(R.string.no_track))) {
						textToShare = getString(R.string.listening_to, nowPlayingText);
					}

					AudioItem itemShared = audioService.getCurrentItem();

					if(itemShared != null) {
						if(itemShared.isRemote()) {
							if(textToShare.length() > 0) {
								textToShare += " ";
							}

							textToShare += itemShared.uri;
						}
					}
				}
				else if(playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem itemShared = playlist.getCurrentItem();

					textToShare = buildNowPlayingText(itemShared);
				}

				if(textToShare.length() == 0) {
					textToShare = getString(R.string.listening_to, AppNameProvider.getAppName(this, appNameId));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
				startActivity(shareIntent);
				handled = true;
				break;

			default:
				handled = false;
				break;
		}

		if(!handled) {
			return super.onOptionsItemSelected(menuItem);
		}

		return true;
	}

	/**
	 * Builds "title (artist, album, year) url" from whichever parts are present, wrapped in the
	 * listening_to string. Title "Song", artist "Band", no album or year and url "x.mp3" give
	 * "Song (Band) x.mp3". Without a title only the url is used; with neither the result is "".
	 */
	private String buildNowPlayingText(AudioItem itemShared) {
		String textToShare = "";

		if(itemShared != null) {
			if(itemShared.title != null && itemShared.title.length() > 0) {
				textToShare = itemShared.title;

				String artist = itemShared.artist;
				String album = itemShared.album;
				String year = itemShared.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if(hasArtist || hasAlbum || hasYear) {
					textToShare = textToShare + " (";

					// An album without an artist is followed by the year: title "Song", album
					// "LP", year "1999" give "Song (LP, 1999)".
					if(!hasArtist && hasAlbum) {
						textToShare = textToShare + album;

						if(hasYear) {
							textToShare = textToShare + ", " + year;
						}
					}
					else if(hasArtist) {
						textToShare = textToShare + artist;

						if(hasAlbum) {
							textToShare = textToShare + ", " + album;
						}

						if(hasYear) {
							textToShare = textToShare + ", " + year;
						}
					}
					else {
						// With only a year the brackets hold just the year.
						if(hasYear) {
							textToShare = textToShare + year;
						}
					}

					textToShare = textToShare + ")";
				}

				// A remote item's uri follows the title part after a space.
				if(itemShared.isRemote()) {
					if(textToShare.length() > 0) {
						textToShare += " ";
					}

					textToShare += itemShared.uri;
				}
			}
			else if(itemShared.uri != null && itemShared.uri.length() > 0) {
				textToShare = itemShared.uri;
			}
		}

		// Non-empty text is wrapped in the listening_to string; otherwise "" is returned so
		// callers can pick their own fallback.
		return (textToShare.length() > 0) ? getString(R.string.listening_to, textToShare) : "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share action is pinned to the toolbar when enabled and removed otherwise.
		if(shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for playlists that can be refreshed, and a spinner
		// requested before the menu existed starts now.
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if(startProgressWhenReady) {
				startRefreshProgress();
			}
		}
		else {
			refreshItem = null;

			menu.removeItem(R.id.refresh);
		}

		// Uses the superclass's three-argument overload with the inflater and menu.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the shuffle and repeat submenu entries that match the stored modes.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);

		if(shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();

			if(subMenu != null) {
				MenuItem subMenuItem = subMenu.findItem(this.getShuffleMode() ==
						Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if(subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);

		if(repeatMenu != null) {
			SubMenu subMenu = repeatMenu.getSubMenu();

			if(subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int subMenuItemIndex = R.id.repeat_mode_off;

				switch(repeatMode) {
					case ALL_TRACKS:
						subMenuItemIndex = R.id.repeat_mode_all;
						break;

					case ONE_TRACK:
						subMenuItemIndex = R.id.repeat_mode_single;
						break;

					case OFF:
					default:
						break;
				}

				MenuItem subMenuItem = subMenu.findItem(subMenuItemIndex);

				if(subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onClick(View view) {
		if(view == null) {
			return;
		}

		Intent intent;

		// Play hands the local playlist to the service and plays its current index, or 0 without a
		// playlist.
		switch(view.getId()) {
			case R.id.play:
				if(audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.startIndex = 0;
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
					this.startService(intent);

					getEventName();
					getActivityTitleForAnalytics();
				}
				break;

			case R.id.pause:
				if(audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				break;

			case R.id.stop:
				if(audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				break;

			case R.id.prev:
				// While this playlist is playing the service moves tracks; otherwise only the
				// local index moves and the rows are redrawn.
				if(isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				else if(playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if(isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				else if(playlist != null) {
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and confirms with a toast.
			case R.id.indicator_shuffle:
				if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = getRepeatMode();

				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch(repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								this.getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								this.getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
				}
				break;
		}
	}

	/**
	 * One Toast is created and reused, so quick toggles change its text instead of queueing new
	 * toasts.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
}
