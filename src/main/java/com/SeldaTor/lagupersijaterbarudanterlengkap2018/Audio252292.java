/*
 * Shows a playlist of tracks with a bar of playback controls, and leaves the actual playback to a
 * bound audio service that it drives with intents carrying a track index. The playlist is either
 * built in onCreate from resource arrays or, when it is expandable, obtained from a separate
 * playlist manager service. That service loads a saved file or expands the list and reports back
 * through local broadcasts, which PlaylistManagerReceiver handles. onStart binds the audio service
 * and registers three receivers, and onStop saves, unbinds and unregisters them; once connected,
 * the service connection reconciles the two playlists and runs any pending autoplay. Shuffle and
 * repeat modes live in shared preferences and are pushed into both the local and the service
 * playlist, while context menu actions set sounds, share tracks, show track info and control cache
 * downloads.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.Manifest;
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
import android.graphics.Color;
import android.graphics.PorterDuff;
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
 * The activity is the click listener for the control bar buttons and also the adapter's item click
 * and context menu listener. This is why refreshPlaylistView passes this activity to
 * PlaylistAdapter three times.
 */
public class Audio252292 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean sEnabled = true;
	/**
	 * Static, so every instance of this screen uses one checker. isParentReachable asks it about
	 * the "material" key.
	 */
	private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();
	/**
	 * The value -1 means not resolved yet. onCreate fills it from AppNameProvider, and the share
	 * actions use it to name the app when no track text can be built.
	 */
	int appNameId = -1;
	/**
	 * All three receivers are registered through this manager, so they only receive broadcasts
	 * sent through the same manager inside this process.
	 */
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Holds the last text passed to setTrackTitle, even when no view exists. It is saved under
	 * "StatusText" and compared with the no_track string to decide whether a title may be
	 * overwritten or blanked.
	 */
	private String statusText;
	/**
	 * Looked up lazily by setTrackTitle. playTrackAt and onStop reset it to null, and
	 * updatePlaybackUi treats null as a sign that the title must be refreshed from the service.
	 */
	private TextView trackTitleView;
	/**
	 * updatePlaybackUi looks this up again on every call, and onStop clears it. progressRunnable
	 * stops rescheduling itself once it is null.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Taken from the binder in onServiceConnected. It stays null until then and is cleared in
	 * onDestroy, so every user checks it first or relies on isPlayingThisPlaylist, which includes
	 * that check.
	 */
	private AudioService audioService;
	/**
	 * This is the activity's own copy of the playlist. When the service already holds the same
	 * playlist, it is replaced by the service's object so that both share one current index.
	 */
	private Playlist playlist;
	/**
	 * Together with pendingItemIndex, this remembers a ringtone request while the settings or
	 * storage permission flow is in progress. The type, 1 for ringtone, 2 for notification or 3
	 * for alarm, doubles as the permission request code, and -1 means nothing is pending.
	 */
	private int pendingRingtoneType = -1;
	private int pendingItemIndex = -1;
	/**
	 * Refreshed from the user's preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast is reused by showToast, so a new mode message replaces the one on screen
	 * instead of queuing behind it.
	 */
	private Toast toast = null;
	private int toolbarColor;
	/**
	 * These starting control and indicator colours are replaced by applyToolbarTheme, which
	 * onCreate calls and onToolbarSwatchReady calls again.
	 */
	private int controlColor = -536870913;
	private int indicatorColor = -536870913;
	/**
	 * serviceBound becomes true in onServiceConnected. serviceBindRequested stops onStart and
	 * playTrackAt from binding twice while a bind is pending, and onStop clears both flags.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Set by showRefreshAction when the refresh menu item does not exist yet. onCreateOptionsMenu
	 * then starts the progress display once the item exists, and the flag is saved across
	 * recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Becomes true when the system asks for a retained instance during a configuration change, and
	 * false again on every onPause.
	 */
	private boolean retainingInstance;
	/**
	 * These flags gate which entries the context menu offers and which branches of
	 * onContextItemSelected act. shareActionEnabled separately decides whether the toolbar share
	 * action is kept.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist can
	 * be expanded and is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable for this screen's track type and file arrays. When true, the
	 * list is loaded from and saved to "Audio252292_playlist.json", onStop saves it, and onRestart
	 * may reload or expand it.
	 */
	private boolean playlistIsExpandable;
	/**
	 * True only on a fresh creation that was not started from a notification. The first track then
	 * plays once the service and playlist are ready, and the flag is cleared after one attempt.
	 */
	private boolean autoPlayPending;
	/**
	 * Holds the visibility the blinker applies on its next tick. It flips each time, so the
	 * current time view alternates between visible and invisible.
	 */
	private boolean blinkVisible = false;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it. Track info
	 * callbacks use it to reach the dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set only when the options menu keeps the refresh item, and null otherwise. showRefreshAction
	 * and hideRefreshAction expand or collapse its action view to show progress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * onStop cancels this task and clears the field, so no reconciliation of the cache keeps
	 * running after the screen is gone.
	 */
	private PlaylistCacheTask playlistCacheTask;
	/**
	 * The display rotation recorded in onCreate, or -1 if no display was available.
	 */
	private int lastRotation = -1;
	/**
	 * Set when the cache service connects. Download and delete actions call it directly when it is
	 * present and otherwise send an intent to AudioCacheService.
	 */
	private AudioCacheService audioCacheService;
	private boolean audioCacheBound;
	/**
	 * Cleared to null when the cache service disconnects.
	 */
	private CacheController audioCacheServiceConnectionHolder;

	/**
	 * The result is title, then non-empty artist, year and album in parentheses, then a space and
	 * the link if isRemote. For example, title "Song", artist "Band" and album "Live" give
	 * "Song (Band, Live)". Without a title the text is just the link whenever the link is
	 * non-empty, with no isRemote check. A non-empty result is passed through the listening_to
	 * format; an empty one is returned as "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Build the "now playing" string for sharing
		String nowPlaying = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String year = item.year;
				String album = item.album;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				// Separators go only between parts that are present, so the first present part
				// never gets a leading comma. For example, year alone gives the title followed by
				// the year in parentheses, and artist with year gives "Song (Band, year)".
				if (haveArtist || haveYear || haveAlbum) {
					nowPlaying = title + " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
					} else if (haveYear) {
						nowPlaying += year;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
					} else if (haveAlbum) {
						nowPlaying += album;
					}
					nowPlaying += ")";
				} else {
					nowPlaying = title;
				}
				if (item.isRemote()) {
					// Append the link
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.uri;
				}
			} else {
				String link = item.uri;
				if (link != null && link.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Negative positions are ignored, which covers the -1 a RecyclerView reports for a row with no
	 * position. Any other position goes to playTrackAt.
	 */
	@Override
	public void onItemClick(int position) {
		// Play the track
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each entry's group id encodes the action: 6 is track info, 1 ringtone, 2 notification, 3
	 * alarm and 4 share. The item id carries the playlist position, and onContextItemSelected
	 * reads both values back. Nothing is added for an invalid position.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			// Create the context menu
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Get the track info
				menu.add(6, (int) position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, so devices without a phone only see the
			// notification and alarm entries.
			if (ringtoneMenuEnabled && isPhoneAvailable()) {
				menu.add(1, (int) position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, (int) position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, (int) position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, (int) position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Sets the local selection first and then asks the adapter for the row's item. Only when both
	 * that item and a connected service exist does it push this playlist to the service, reset the
	 * start index and autoplay, and send the play intent with TRACK_INDEX. If the service is not
	 * bound yet, it binds with the same intent and leaves the UI update to onServiceConnected.
	 */
	private void playTrackAt(int position) {
		// Play the track at the requested position
		if (playlist != null) {
			playlist.setCurrentIndex(position);

		}
		// The adapter shares this playlist object, so the item is read at the position that was
		// just made current.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem nextItem = adapter != null ? (AudioItem) adapter
				.getItem(position) : null;
		if (nextItem != null && audioService != null) {
			// Tell the service to play
			audioService.setPlaylist(playlist);
			// The service's start index and autoplay flag are reset before every play request. The
			// TRACK_INDEX extra alone then decides which track plays.
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			serviceIntent.putExtra(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
			startService(serviceIntent);

			// Clearing the cached view makes updatePlaybackUi treat the title as stale, so it
			// takes the service's now-playing text for the new track.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(serviceIntent, audioServiceConnection,
						BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Reconciles the activity and the service after every successful bind. It adopts the service's
	 * playlist or pushes this one, runs a pending autoplay, and reapplies the saved shuffle and
	 * repeat indicators.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get the service object and update the user interface
			ServiceBinder binder = (ServiceBinder) service;
			// The binder holds only a reference to the service, so get can yield null. Each use
			// below therefore checks audioService again.
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			updatePlaybackUi();

			// If the service is paused on this playlist, the current time starts blinking, just as
			// a Paused broadcast would make it do.
			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}
			// Did the playlist change?
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A non-empty service playlist that is the same playlist as this one replaces the
				// local object, so the list rows and the service share one current index. A
				// service playlist that differs is left alone. When the service has no playlist or
				// an empty one, it is given this one.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Does the playlists match?
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Use the service's copy of the playlist
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						// Update the playlist in the adapter
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// Playlist does not exist on the service
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}
				// Autoplay is consumed once; both fields are cleared so a later reconnect or
				// playlist refresh does not start it again. As in refreshPlaylistView, it only
				// plays when the service is stopped or paused on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !isPlayingThisPlaylist());
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayPending = false;
				}
			}
			// Modes are read from preferences rather than from the service, so the indicators show
			// what the user last chose.
			Playlist.ShuffleMode mode = getShuffleMode();
			updateShuffleIndicator(mode);
			Playlist.RepeatMode repeatMode = getRepeatMode();
			updateRepeatIndicator(repeatMode);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared here. audioService keeps its last reference until
			// onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Binding for the audio cache. On connect it asks the cache service to merge and delete the
	 * shared "audio_cache.dat" and then to make this screen's own cache file current, in that
	 * order.
	 */
	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get the service object
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceReference
					.get();
			audioCacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.makeCurrent("Audio252292_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheBound = false;
			audioCacheServiceConnectionHolder = null;
		}
	};

	/**
	 * Each tick sets the current time view to the stored visibility and then flips it.
	 * showTimeMarker stops the timer and forces the view visible again, and it is started whenever
	 * playback of this playlist is paused.
	 */
	private BlinkTimer blinker = new BlinkTimer(
			new Runnable() {
				@Override
				public void run() {
					if (currentTimeView != null) {
						// Toggle the visibility
						currentTimeView
								.setVisibility(blinkVisible ? View.VISIBLE
										: View.INVISIBLE);
						blinkVisible = !blinkVisible;
					}
				}
			});

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis
	 * along. onCreate passes one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 when a track info
	 * dialog is being reopened. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylistService(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.LOAD", null, this,
				Audio252292_PlaylistManager.class);
		loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252292_playlist.json");
		loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * The playlist to save travels through the manager's static setter, not through the intent. It
	 * therefore has to be set before startService, and the manager reports back with a
	 * PLAYLIST_SAVED or ERROR broadcast.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.SAVE", null, this,
				Audio252292_PlaylistManager.class);
		saveIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252292_playlist.json");
		Audio252292_PlaylistManager.setLoadedPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio252292_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Always gives "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared static checker, with the "material" key, whether the parent screen can
		// be reached.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request code 50 is the system write-settings screen opened by
	 * requestWriteSettingsForRingtone. If the permission is now granted and a request is still
	 * pending, the flow continues with the storage permission step; otherwise the pending request
	 * is dropped. Any other code only goes to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
					requestStoragePermissionForRingtone(pendingRingtoneType,
							pendingItemIndex);
				}
			} else {
				// Permission was not granted
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes the control bar buttons. Play, pause and stop need a connected service. Prev and next
	 * either drive the service or only move the local selection. The two indicator buttons cycle
	 * shuffle and repeat modes and show a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Intent serviceIntent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				// Play always starts at the playlist's current index, or at 0 when there is no
				// playlist, and passes player type 0.
				serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
						(playlist != null ? playlist.getCurrentIndex() : 0));
				serviceIntent
						.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
								0);
				startService(serviceIntent);
				analyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.prev) {
			// Previous track
			if (isPlayingThisPlaylist()) {
				// Playing this playlist, go to the previous track
				Intent serviceIntent = new Intent(
						audioService.getPrevAction(), null, this,
						audioService.getClass());
				// isPlayingThisPlaylist is only true when audioService is non-null, so the service
				// getters here always have a service.
				startService(serviceIntent);
			} else {
				// Not playing this playlist, move the selection back
				if (playlist != null) {
					// When the service is on another playlist or absent, only the local selection
					// moves, and every row is redrawn so the highlight follows it. Nothing is
					// played.
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			// Next track
			if (isPlayingThisPlaylist()) {
				// Playing this playlist, advance it
				Intent serviceIntent = new Intent(
						audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else {
				// Not playing this playlist, move the selection forward
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			// Shuffle mode
			Playlist.ShuffleMode mode = getShuffleMode();
			// Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				applyShuffleMode(
						Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				applyShuffleMode(
						Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Repeat mode
			Playlist.RepeatMode mode = getRepeatMode();
			// Three-step cycle: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS
			// back to OFF, each with its own toast.
			switch (mode) {
			case OFF:
				applyRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(Playlist.RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by the which argument. Back or a
	 * touch outside the dialog reaches cancelListener instead.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener buttonListener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, buttonListener)
				.setNegativeButton(android.R.string.cancel, buttonListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Remembers the request and asks the user to open the system screen that allows this package
	 * to change system settings. Only OK leaves the pending request in place; onActivityResult
	 * then picks it up under request code 50, and every other outcome clears it.
	 */
	private void requestWriteSettingsForRingtone(int type, int index) {
		// Ask the user to allow changing the system settings
		pendingRingtoneType = type;
		pendingItemIndex = index;
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The package URI makes the settings screen open directly on this app's entry.
					Intent changeIntent = new Intent(
							Settings.ACTION_MANAGE_WRITE_SETTINGS);
					changeIntent.setData(Uri
							.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
					startActivityForResult(changeIntent,
							50);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
				default:
					pendingRingtoneType = -1;
					pendingItemIndex = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		};
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				buttonListener, cancelListener);
	}

	/**
	 * Second step of setting a sound. Without WRITE_EXTERNAL_STORAGE it requests the permission,
	 * first explaining why if the system suggests a rationale, and uses the ringtone type as the
	 * request code for onRequestPermissionsResult. With the permission already granted, it starts
	 * the work at once and clears the pending request.
	 */
	private void requestStoragePermissionForRingtone(int type, int index) {
		// Writing to external storage needs the user's permission
		pendingRingtoneType = type;
		pendingItemIndex = index;
		// The check goes through the support library, so the same call works on API levels that
		// have no runtime permissions.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain why the permission is needed
				DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// pendingRingtoneType is 1, 2 or 3 here, which are the request codes
							// onRequestPermissionsResult matches.
							ActivityCompat.requestPermissions(Audio252292.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingRingtoneType);
							break;
						case DialogInterface.BUTTON_NEUTRAL:
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRingtoneType = -1;
							pendingItemIndex = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				};
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						buttonListener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(Audio252292.this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						pendingRingtoneType);
			}
		} else {
			// Permission is already granted
			switch (type) {
			// Maps the menu's type numbers to RingtoneManager constants. A type outside 1 to 3
			// does nothing but still clears the pending request below.
			case 1: {
				setAsRingtoneService(index, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				setAsRingtoneService(index,
						RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				setAsRingtoneService(index, RingtoneManager.TYPE_ALARM);
				break;
			}
			}
			// The request is finished at this point, so clearing it keeps a later onActivityResult
			// or permission result from repeating it.
			pendingRingtoneType = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Dispatches on the group id set by onCreateItemContextMenu, using the item id as the playlist
	 * position. Most branches return true themselves. Cases 11, 14 and 15 can break out of the
	 * switch to the final return, and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the playlist position given in onCreateItemContextMenu. -1 means no position
		// and goes to super.
		int currentPosition = item.getItemId();
		if (currentPosition == -1) {
			return super.onContextItemSelected(item);
		}
		// Groups 11 to 19 are not added by onCreateItemContextMenu and are only handled here.
		int groupId = item.getGroupId();
		switch (groupId) {
			case 6: {
				// Display the track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentPosition);
					if (audioItem != null) {
						audioItem.type.isLiveStream();
						// Remembering the item before showDialog(3) is required, because
						// onPrepareDialog for the progress dialog reads gettingTrackInfoItem to
						// start the fetch.
						gettingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				return true;
			}
			case 1: {
				// Use the item as a ringtone
				if (ringtoneMenuEnabled) {
					// Without the write-settings permission the flow begins with that screen, and
					// it reaches the storage permission step only after onActivityResult. The same
					// order applies to notification and alarm sounds.
					if (canWriteSettings()) {
						requestStoragePermissionForRingtone(1, currentPosition);
					} else {
						requestWriteSettingsForRingtone(1, currentPosition);
					}
				}
				return true;
			}
			case 2: {
				// Use the item as the notification sound
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionForRingtone(2, currentPosition);
					} else {
						requestWriteSettingsForRingtone(2, currentPosition);
					}
				}
				return true;
			}
			case 3: {
				// Use the item as the alarm sound
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionForRingtone(3, currentPosition);
					} else {
						requestWriteSettingsForRingtone(3, currentPosition);
					}
				}
				return true;
			}
			case 4: {
				// Intent to share the item
				if (shareMenuEnabled) {
					// The share text is built like the toolbar share. If the item yields no text,
					// the message falls back to naming the app.
					String nowPlaying = "";
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(currentPosition);
						if (audioItem != null) {
							nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(
										R.string.listening_to,
										AppNameProvider.getAppName(this, appNameId));
							}
							// Share the now playing text in a activity-picker
							// dialog
							final Intent intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									nowPlaying);
							startActivity(intent);
						} else {
							// No audio item
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// No playlist
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}
			// Queues a download of a cacheable, non-stream track together with a pending play
			// intent. That intent carries the track index, the playlist id, the manager's action
			// prefix, the title and a pending load intent for the playlist file, so the service
			// can reload this list and play the track once it is cached.
			case 11: {
				// Download the track to the audio cache and play it afterwards
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentPosition);
					if (audioItem != null && audioItem.isCacheable()) {
						boolean isStream = audioItem.type.isLiveStream();
						if (!isStream) {
							PendingIntent pendingIntent;
							// Each PendingIntent gets a fresh request code. With flags 0, an
							// existing PendingIntent with the same code and an equal intent would
							// be reused with its old extras, so fresh codes keep each request
							// separate.
							int requestCode = IdGenerator.next();
							Playlist playlist = this.playlist;
							String title = audioItem.title;
							Intent autoplayIntent = new Intent(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this,
									AudioService.class);
							autoplayIntent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
									currentPosition);
							autoplayIntent
									.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
											0);
							if (playlist != null) {
								autoplayIntent.putExtra(
										"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
										playlist.id);
							}
							autoplayIntent
									.putExtra(
											"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
											Audio252292_PlaylistManager
													.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								autoplayIntent.putExtra(
										"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
							}
							// The load intent is wrapped in its own PendingIntent, so the audio
							// service can have the playlist manager reload
							// "Audio252292_playlist.json" on this screen's behalf.
							Intent loadPlaylistIntent = Audio252292_PlaylistManager
									.createLoadIntent(this, "Audio252292_playlist.json");
							PendingIntent pendingLoadIntent = PendingIntent
									.getService(
											this,
											IdGenerator.next(),
											loadPlaylistIntent, 0);
							autoplayIntent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
									pendingLoadIntent);
							// Flags 0 means the extras set above are used only if no matching
							// PendingIntent already exists. The fresh request code ensures that
							// none does.
							pendingIntent = PendingIntent.getService(this,
									requestCode, autoplayIntent, 0);
							if (pendingIntent != null) {
								// A bound cache service is called directly. Otherwise a DOWNLOAD
								// intent carries the link, an autoplay flag and the pending intent
								// to AudioCacheService.
								if (audioCacheService != null) {
									audioCacheService
											.download(audioItem.uri, false, true,
													pendingIntent);
								} else {
									Intent serviceIntent = new Intent(
											"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									serviceIntent.putExtra(
											"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
											audioItem.uri);
									serviceIntent
											.putExtra(
													"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
													true);
									serviceIntent
											.putExtra(
													"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
													pendingIntent);
									startService(serviceIntent);
								}
								// The break leads to the shared return true at the end of the
								// method.
								break;
							}
							Toast.makeText(
									this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
							return true;
						}
					}
				}
				return true;
			}
			// Same eligibility as case 11, meaning cacheable and not a live stream, but it
			// downloads without any play request.
			case 12: {
				// Download the track to the audio cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentPosition);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
							return true;
						}
						Intent serviceIntent = new Intent(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						serviceIntent.putExtra(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
								audioItem.uri);
						serviceIntent.putExtra(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
								false);
						startService(serviceIntent);
						return true;
					}
				}
				return true;
			}
			// Cancelling only works through a connected cache service; without one the item is
			// left as it is.
			case 13: {
				// Cancel the download of the track
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(currentPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
						return true;
					}
				}
				return true;
			}
			// Both group ids play the track at the given position.
			case 14:
			case 15: {
				playTrackAt(currentPosition);
				break;
			}
			// Pause and stop act only when the position is the current track of the playlist the
			// service is playing. Otherwise they do nothing but still consume the menu event.
			case 16: {
				// Pause the track if it is the current one
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentPosition)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
					return true;
				}
				return true;
			}
			case 17: {
				// Stop the track if it is the current one
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentPosition)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
					return true;
				}
				return true;
			}
			// Rewinding the playing track seeks the service to 0 and resets the cached progress
			// percentage. For any other track only the percentage is reset, and that needs the
			// cache service. The rows are redrawn only when something actually changed.
			case 18: {
				// Rewind the track to the start
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(currentPosition)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPercentage(
									playlist.getUrl(currentPosition),
									0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPercentage(
								playlist.getUrl(currentPosition), 0);
						rewound = true;
					}
					if (rewound) {
						RecyclerView.Adapter adapter = recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							return true;
						}
					}
				}
				return true;
			}
			// Deletes the cached copy through the bound service when available, and otherwise
			// through a DELETE intent.
			case 19: {
				// Remove this track from the cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFromCache(audioItem.uri);
						} else {
							Intent serviceIntent = new Intent(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
									audioItem.uri);
							startService(serviceIntent);
						}
						return true;
					}
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		// Only the breaking cases reach this point: cases 11, 14 and 15.
		analyticsEventName();
		getActivityTitleForAnalytics();
		return true;
	}

	/**
	 * Builds the controls and the list, restores saved dialog and status state, and decides on
	 * autoplay. It then either builds the static playlist at once or asks the playlist manager to
	 * load it, unless the manager is already busy loading or expanding. The options menu and
	 * service binding come later, in onCreateOptionsMenu and onStart.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Initialize the local broadcast manager
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager
				.getInstance(this);

		setToolbarTitle(R.string.Audio252292_activity_title);

		// Set up the music controls in a toolbar at the bottom
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		// The control bar comes from a ViewStub. If the stub is missing, the later findViewById
		// calls simply return null and each listener is skipped.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated view keeps the id given in its own layout instead of taking
			// one from the stub.
			controlsStub.setInflatedId(View.NO_ID);
			View inflatedView = controlsStub.inflate();
			if (inflatedView == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		// The buttons may already be cached, so a lookup happens only when the field is still
		// null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Initialize the recycler view holding the playlist
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The list is laid out linearly. Fixed size tells RecyclerView that item changes will not
		// change its own size.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The id is resolved only once per instance, since -1 is the value meaning unresolved.
		if (appNameId == -1) {
			appNameId = AppNameProvider.getAppNameResId(this);
		}

		boolean showingTrackInfo = false;
		// Restores what onSaveInstanceState wrote. The keys must match exactly, including
		// "LastBad7Html", or the values silently come back as null, 0 or false.
		if (icicle != null) {
			// Restore the saved state
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;
			lastBadHtml = icicle.getString("LastBad7Html");
			gettingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
			// A fetch that was in progress when the activity was recreated counts as the info
			// dialog being shown. This keeps the maximum age below at 0.
			if (gettingTrackInfoItem != null) {
				showingTrackInfo = true;
			}
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			// Scroll position is handled in onPrepareDialog()
			statusText = icicle.getString("StatusText");
			// A restored status text is written to the title view straight away, so it survives
			// rotation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = icicle
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		boolean fromNotification = false;
		Intent autoplayIntent = getIntent();
		if (autoplayIntent != null) {
			// AutoPlayTrack from the launching intent is honoured only on first creation, since a
			// recreated activity gets -1. autoPlayPending below is likewise false after recreation
			// or when launched from a notification.
			autoPlayTrack = icicle == null
					? autoplayIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = autoplayIntent.getBooleanExtra("fromNotification", false);
		}

		// Don't autoplay if it is being recreated (rotated)
		autoPlayPending = icicle == null && !fromNotification;

		// Initialize the playlist with an app-defined list of static tracks or
		// dynamically from a web service
		if (!Audio252292_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist is not being loaded now
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio252292_track_types,
					R.array.Audio252292_track_files);
			// For an expandable list the refresh action is wanted, and the saved file is loaded
			// with a one-day maximum age, or 0 when a track info dialog is being restored.
			if (playlistIsExpandable) {
				// Check for an saved playlist
				// If the track info dialog is being re-opened, skip the
				// validity check
				long maxAgeMillis = (!this.showingTrackInfo && !showingTrackInfo) ? 1L * 24L * 60L * 60L * 1000L
						: 0L;
				needRefreshAction = true;
				loadPlaylistService(maxAgeMillis);
			} else {
				// The list is statically defined in R.arrays
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(
						this);
				// The static list is built from the files, titles, descriptions and types arrays,
				// with the saved shuffle and repeat modes, and is shown at once. No manager
				// service is involved in this branch.
				playlistExpander.path = "Audio252292/playlist_732749_417767_252292";
				playlistExpander = playlistExpander.addTracks(this,
						R.array.Audio252292_track_files,
						R.array.Audio252292_track_titles,
						R.array.Audio252292_track_descriptions,
						R.array.Audio252292_track_types);
				playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				playlistExpander.shuffleMode = getShuffleMode();
				playlistExpander.repeatMode = getRepeatMode();
				// The id is this class's name, the same value expandPlaylist uses, so lists built
				// by either path carry one id.
				playlistExpander.id = getClass().getName();
				playlist = playlistExpander.build();
				// Refresh the playlist view
				refreshPlaylistView();
			}
		} else {
			// A playlist load or expand operation is in progress
			if (icicle == null) {
				// This is the initial creation, display the refresh action when
				// ready
				playlistIsExpandable = needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio252292_track_types,
						R.array.Audio252292_track_files);
			}
			// A load or expand started earlier is still running. Only an expansion shows progress,
			// and the result arrives later through PlaylistManagerReceiver.
			if (Audio252292_PlaylistManager.isExpanding(this)) {
				// The service is expanding, display the progress indicator
				showRefreshAction();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		// Load the ads
		LinearLayout mAdViewLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The content ad goes into contentAdLayout; onDelayedAdLoad repeats this call.
		AdManager.loadContentAd(this, mAdViewLayout);

		// Remember the display rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// getDefaultDisplay can give null, and lastRotation then stays -1.
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Apply the control colors from the toolbar theme
		applyToolbarTheme(Color.WHITE);
	}

	/**
	 * Dialog 3 is the indeterminate progress shown while track info is fetched. Dialog 2 is the
	 * info dialog itself, whose inflated view is kept in trackInfoView so onPrepareDialog can fill
	 * it every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 3: {
			// Progress dialog while the track info is retrieved
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling stops the running fetch and removes the dialog instead of only dismissing
			// it. This only happens when a task is recorded in trackInfoTask.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			dialog = progressDialog;
			break;
		}
		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			// The view is inflated once per dialog creation and shared with onPrepareDialog
			// through this field.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									// Clean up variables used by dialog
									showingTrackInfo = false;
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Clean up variables used by dialog
									showingTrackInfo = false;
								}
							}).create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	/**
	 * Inflates the list menu. The share action is either shown always with its icon or removed.
	 * The refresh item is kept only when needRefreshAction is set, and a progress display that was
	 * requested before the menu existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share is forced into the toolbar rather than the overflow menu.
		if (shareActionEnabled) {
			// Show the share action
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem
							.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			// Remove the share action
			menu.removeItem(R.id.share);
		}

		// The remembered item is what showRefreshAction and hideRefreshAction expand and collapse
		// to show progress.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout mAdViewLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, mAdViewLayout);
	}

	/**
	 * Cancels any track info fetch and stops the blinker so neither touches views after
	 * destruction, then drops the item and service references.
	 */
	@Override
	protected void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (blinker != null) {
			blinker.stop();
		}
		this.gettingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles the toolbar and overflow items; any item left unhandled goes to super. The shuffle
	 * items leave handled as false, and the repeat items count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.goto_current_track) {
			handled = true;
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
		} else if (id == R.id.refresh) {
			// Saving the list position first lets refreshPlaylistView scroll back to it when the
			// expanded list arrives.
			handled = true;
			// Remember the list position
			savePlaybackState();
			// Reload the playlist
			expandPlaylist();
			analyticsEventName();
			getActivityTitleForAnalytics();
		} else if (id == R.id.shuffle_mode_off) {
			// Menu changes pass no toast text, so applyShuffleMode and applyRepeatMode change the
			// mode silently.
			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
			applyShuffleMode(mode, null);
		} else if (id == R.id.shuffle_mode_on) {
			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
			applyShuffleMode(mode, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				applyRepeatMode(mode, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
				applyRepeatMode(mode, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
				applyRepeatMode(mode, null);
				handled = true;
			}
		} else if (id == R.id.stop) {
			handled = true;
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.share) {
			handled = true;
			String nowPlaying = "";
			// The service's now-playing text is preferred unless it is the no_track placeholder,
			// and the link is appended for remote items. For example, a remote track gives the
			// listening_to text followed by a space and its link.
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Use the current track of the playlist
				AudioItem audioItem = playlist.getCurrentItem();
				nowPlaying = buildNowPlayingText(audioItem);
			}
			// The text never goes out empty; at the least it names the app through the
			// listening_to format.
			if (nowPlaying.length() == 0) {
				// Couldn't properly get the title
				nowPlaying = getString(R.string.listening_to,
						AppNameProvider.getAppName(this, appNameId));
			}
			// Share the now playing text in a activity-picker
			// dialog
			final Intent intent = new Intent(
					android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
			startActivity(intent);
		}
		// Only unhandled items fall through to super, and its answer becomes the result.
		if (!handled) {
			handled |= super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the list position and track selection each time the screen leaves the foreground, and
	 * resets the retained-instance flag.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Remember the last selected track
		savePlaybackState();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the background fetch that
	 * eventually fills those fields and shows dialog 2 through showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Without an open info dialog or its inflated view there is nothing to fill, so the
			// fields are left as they are.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}
			// Populate the dialog's fields
			TextView titleView = (TextView) trackInfoView
					.findViewById(R.id.title_text);
			// A missing or empty title shows the track_has_no_title text instead of a blank line.
			if (titleView != null) {
				titleView
						.setText(trackInfoTitle != null
								&& trackInfoTitle.length() > 0 ? trackInfoTitle
								: getString(R.string.track_has_no_title));
			}

			// The section heading/line are also hidden
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistView = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
			// The artist, album, year, stream status and description sections all follow the same
			// pattern. When the value is non-empty, the heading, divider line and text are shown
			// together; otherwise all three are hidden with GONE, so an empty section takes no
			// space.
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistView != null) {
					artistView.setText(trackInfoArtist);
					artistView.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistView != null) {
					artistView.setVisibility(View.GONE);
				}
			}

			// The section heading/line are also hidden
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumView = (TextView) trackInfoView
					.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumView != null) {
					albumView.setText(trackInfoAlbum);
					albumView.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumView != null) {
					albumView.setVisibility(View.GONE);
				}
			}

			// The section heading/line are also hidden
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearView = (TextView) trackInfoView
					.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearView != null) {
					yearView.setText(trackInfoYear);
					yearView.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearView != null) {
					yearView.setVisibility(View.GONE);
				}
			}

			// The section heading/line are also hidden
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastView = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastView != null) {
					shoutcastView.setText(trackInfoShoutcast);
					shoutcastView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastView != null) {
					shoutcastView.setVisibility(View.GONE);
				}
			}

			// The section heading/line are also hidden
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionView != null) {
					descriptionView.setText(trackInfoDescription);
					descriptionView.setVisibility(View.VISIBLE);
					// The scroll is posted rather than done at once, so it runs after the views
					// just changed have been laid out. trackInfoScrollY comes from
					// onSaveInstanceState, or is 0 after showTrackInfo.
					final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scroll != null) {
						scroll.post(new Runnable() {
							@Override
							public void run() {
								// Last scroll position
								scroll.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionView != null) {
					descriptionView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Chooses the fetch by item kind: stream metadata for live streams, an asset
			// descriptor for assets, and a file path for anything else. Each task's callback ends
			// in showTrackInfo.
			final AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null) {
				boolean isStream = audioItem.type.isLiveStream();
				// For a stream whose link matches lastBadHtml, no network fetch runs and the
				// dialog opens straight away with empty metadata.
				if (isStream) {
					// Track is a stream; skip links that failed before
					if (isTrackChanged(audioItem.uri)) {
						// A stream link that last yielded no TrackMetadata is not fetched again;
						// isTrackChanged is false for it and for a null link.
						this.gettingTrackInfoItem = audioItem;
						// The task is kept in trackInfoTask, so the progress dialog's cancel and
						// onDestroy can stop it.
						StreamInfoTask task = new StreamInfoTask(new Audio252292StreamCallback(this, audioItem));
						trackInfoTask = task;
						task.execute(audioItem.uri);
						return;
					}
					// Empty metadata makes showTrackInfo show only the title and description.
					showTrackInfo(audioItem, TrackMetadata.empty());
					return;
				}
				// Track is a local file
				this.gettingTrackInfoItem = audioItem;
				TrackInfoCallback listener = new TrackInfoLoadCallback(this, audioItem);
				// The branch for assets returns on every path, so only non-asset files reach the
				// FileMetadataTask below.
				if (audioItem.isAsset()) {
					// Get track info from an asset file
					AssetMetadataTask task = new AssetMetadataTask(listener);
					trackInfoTask = task;
					try {
						String filenameWithoutRes = audioItem.uri;
						String assetFolder = playlist != null ? playlist.folder : null;
						// The asset path is the playlist folder joined with the item's name. For
						// example, folder "music" and uri "a.mp3" give "music/a.mp3", while a null
						// or empty folder leaves just "a.mp3".
						String filenameWithRes = assetFolder != null
								&& !"".equals(assetFolder) ? assetFolder + "/"
								+ filenameWithoutRes : filenameWithoutRes;
						task.execute(getAssets().openFd(filenameWithRes));
						return;
					} catch (IOException e) {
						// When the asset cannot be opened, the fetch state is cleared and a
						// runnable is posted that shows the info without metadata.
						e.printStackTrace();
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						if (handler != null) {
							handler.post(new Audio252292ShowInfoRunnable(this, audioItem));
						}
						return;
					}
				}
				// Get track info from an external file
				FileMetadataTask task = new FileMetadataTask(listener);
				// For other files the item's uri is passed to the task as the path to read.
				trackInfoTask = task;
				task.execute(audioItem.uri);
				return;
			}
			// The item being retrieved was lost
			if (handler != null) {
				// No item to fetch means the selection was lost, for example after a failed
				// restore, so an error runnable is posted instead.
				handler.post(new Audio252292InfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the current modes every time the menu is about to
	 * open, so the checks follow changes made through the indicator buttons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Appropriate shuffle mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				Playlist.ShuffleMode currentMode = getShuffleMode();
				// Anything other than SEQUENTIAL checks the shuffle-on entry.
				int menuId = currentMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				// Initial checked item
				MenuItem modeItem = shuffleMenu.findItem(menuId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		// Appropriate repeat mode
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int menuId = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = getRepeatMode();
				// The default of repeat_mode_off also covers a mode that no case matches.
				switch (mode) {
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				}
				// Initial checked item
				MenuItem modeItem = repeatMenu.findItem(menuId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Receives the answer to requestStoragePermissionForRingtone, whose request code is the
	 * ringtone type. A grant requires at least one result and the first one being granted. The
	 * pending request is cleared on every path, including codes handled by super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// See if the user responded to the permission request dialog
		boolean success = grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		// Check the code used for the request
		switch (requestCode) {
		// The type comes from the request code, but the track position comes from
		// pendingItemIndex, which must still be set from the request.
		case 1: {
			if (success) {
				setAsRingtoneService(pendingItemIndex,
						RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case 2: {
			if (success) {
				setAsRingtoneService(pendingItemIndex,
						RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case 3: {
			if (success) {
				setAsRingtoneService(pendingItemIndex,
						RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		}
		// Clearing the request here means a later unrelated result cannot reuse it.
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}

	/**
	 * When an expandable list's manager reports EXPANDED, the list is expanded again. When it
	 * reports SAVED, the saved file is reloaded with a one-day maximum age. Other statuses, and
	 * static lists, leave the screen unchanged.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio252292_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// The expansion already completed, so update now
				expandPlaylist();
				return;
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistService(1L * 24L * 60L * 60L * 1000L);
				return;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the instance is being kept for a configuration change; onPause resets the mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the values onCreate reads back. The track info strings are always saved, while the
	 * scroll offset is saved only when the info dialog is showing and has its view.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (gettingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view at save time, so the reopened dialog
		// returns to where the user left off.
		if (showingTrackInfo)
		{
			if (trackInfoView != null) {
				View scroll = trackInfoView.findViewById(R.id.scrollview);
				if (scroll != null) {
					trackInfoScrollY = scroll.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service at most once per start cycle and registers the three local
	 * receivers. Each receiver is created only when its field is null, so a repeated onStart
	 * without onStop does not register twice. It ends by syncing the controls with the service
	 * state.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Get the user's preference
		playerType = PodcastPreferences.getPlayerType(this);

		// Start and/or bind the audio service to this activity
		if (!serviceBound) {
			// A bind already requested by playTrackAt or an earlier onStart is not repeated.
			// onStop clears the flag again.
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				// The START action with player type 0 goes only into bindService here.
				// BIND_AUTO_CREATE creates the service if it is not running.
				Intent serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
						null, this, AudioService.class);
				serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
						0);
				bindService(serviceIntent, audioServiceConnection,
						BIND_AUTO_CREATE);
			}
		}

		// Subscribe to notifications from the audio service
		if (audioServiceReceiver == null) {
			// Service state, title, position, track and error broadcasts all go to one receiver,
			// which ignores them unless the service is playing this playlist.
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager
						.registerReceiver(
								audioServiceReceiver, filter);
			}
		}

		// Subscribe to notifications from the setting ringtone service
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager
						.registerReceiver(setRingtoneReceiver,
								filter);
			}
		}

		// Subscribe to notifications from the playlist manager service
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager
						.registerReceiver(
								playlistManagerReceiver, filter);
			}
		}

		// Called even before the service connects; with no service the controls show the no-track
		// state.
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, stops the cache
	 * task, releases the binding and all receivers, and drops cached views. This keeps nothing in
	 * this screen updating while it is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Closing controller and associated services
		if (playlistIsExpandable) {
			// Saving is skipped while the manager is busy, so two writes to the playlist file do
			// not overlap.
			if (!Audio252292_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (playlistCacheTask != null) {
			playlistCacheTask.cancel(true);
			playlistCacheTask = null;
		}
		// A bind that is still pending is released as well, so its connection callback does not
		// arrive after the activity stops.
		if (serviceBound || serviceBindRequested) {
			// Unbind from the service
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The views are cached in fields and looked up again after restart, so later lookups are
		// made against the current layout.
		trackTitleView = null;
		seekBar = null;
		// Collapses the refresh progress and clears any deferred request to start it.
		hideRefreshAction();
	}

	/**
	 * A white swatch leaves the control bar background unchanged. The control colours are still
	 * recomputed from titleTextColor.
	 */
	@Override
	protected void onToolbarSwatchReady(int vibrantColor, int titleTextColor) {
		if (vibrantColor != Color.WHITE) {
			// Set the music controls background to the swatch color
			toolbarColor = vibrantColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarTheme(titleTextColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Shuffle on is tinted with the full control colour, and sequential with the dimmed indicator
	 * colour, so the icon looks lit only when shuffling.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (mode) {
			case SHUFFLE:
				shuffleButton.setColorFilter(controlColor,
						PorterDuff.Mode.SRC_IN);
				break;
			case SEQUENTIAL:
			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(indicatorColor,
						PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Sets the mode on the local playlist and the service's playlist, shuffling each when SHUFFLE
	 * is chosen. It then updates the icon, stores the mode name under "PLAYLIST_MODE" and shows
	 * the toast if one was given.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
		// Get the current playlist
		if (playlist != null) {
			playlist.shuffleMode = mode;
			// Shuffle the list at least once
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// Choosing SHUFFLE reshuffles the local list each time, not just on the first
				// switch.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			// Only shuffle the service's playlist if its tracks differ from
			// this one
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's list is shuffled only if its order differs from the local list, or
				// when there is no local list. When both fields hold the same object, the one
				// shuffle above already applies to it.
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// Remember the mode
		SharedPreferences preferences = getPreferences2();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The enum name is stored so getShuffleMode can turn it back into the value with
				// valueOf. commit writes synchronously before the method continues.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			// Display a toast
			showToast(toastMessage);
		}
	}

	/**
	 * Shows the repeat state on the indicator: the repeat icon tinted with the control colour for
	 * all tracks, the repeat-one icon for one track, and the repeat icon dimmed with the indicator
	 * colour when off.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			switch (mode) {
			case ALL_TRACKS:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(
						ThemeUtils
								.resolveColor(this,
										R.attr.colorPrimary));
				repeatButton.setColorFilter(controlColor,
						PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				repeatButton.setColorFilter(controlColor,
						PorterDuff.Mode.SRC_IN);
				break;
			case OFF:
			default:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(indicatorColor,
						PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the local playlist, each when present, then updates
	 * the icon, persists the name under "REPEAT_MODE" and shows the toast if one was given.
	 */
	private void applyRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);

		// Remember the mode
		SharedPreferences preferences = getPreferences2();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			// Display a toast
			showToast(toastMessage);
		}
	}

	/**
	 * Empty or null messages are ignored. The single Toast is created on first use and then only
	 * has its text replaced.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Color.WHITE serves as the "derive from theme" case, where the control colour is the text
	 * colour of the toolbar theme attribute, if one resolves. Any other value becomes the control
	 * colour directly. The indicator colour is a dimmed form of it whenever the theme exists, and
	 * both colours are then applied to every control in the bar.
	 */
	private void applyToolbarTheme(int titleTextColor) {
		// Set the primary control color
		if (titleTextColor == Color.WHITE) {
			// Use a color that contrasts with the toolbar theme
			int res = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			// A resource id of 0 means the attribute did not resolve, and controlColor then keeps
			// its previous value.
			if (res != 0) {
				controlColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this,
						res));
			}
		} else {
			// Use the title color for the control color
			controlColor = titleTextColor;
		}
		// The color of the little icons
		indicatorColor = controlColor;
		int res = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (res != 0) {
			indicatorColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this,
					res), controlColor);
		}

		// Apply the control color
		ImageView playImageView = (ImageView) findViewById(R.id.play);
		if (playImageView != null) {
			playImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
		if (pauseImageView != null) {
			pauseImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleTextView = (TextView) findViewById(R.id.track_title);
		if (titleTextView != null) {
			titleTextView.setTextColor(controlColor);
		}
		TextView timeCurrentTextView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentTextView != null) {
			timeCurrentTextView.setTextColor(controlColor);
		}
		ImageView prevImageView = (ImageView) findViewById(R.id.prev);
		if (prevImageView != null) {
			prevImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextImageView = (ImageView) findViewById(R.id.next);
		if (nextImageView != null) {
			nextImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeTotalTextView = (TextView) findViewById(R.id.time_total);
		if (timeTotalTextView != null) {
			timeTotalTextView.setTextColor(controlColor);
		}
	}

	/**
	 * Shows progress by expanding the refresh item's action view. If the menu is not built yet, it
	 * only sets startProgressWhenReady so onCreateOptionsMenu can do it later.
	 */
	private void showRefreshAction() {
		// Show the progress on the refresh action, or remember to do so
		// once the menu exists
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat
					.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Collapses the progress view if it exists, and always clears the deferred start.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat
					.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Shuffle and repeat modes live in this named, private preferences file. The list position and
	 * current track go to the activity's own getPreferences file instead.
	 */
	private SharedPreferences getPreferences2() {
		SharedPreferences preferences = getSharedPreferences(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * Reads the saved repeat mode name, defaulting to "OFF". valueOf throws
	 * IllegalArgumentException for a name that is not a RepeatMode constant. The playlist, service
	 * or OFF fallbacks are only reached when no preferences object is returned.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		// Get the preference
		SharedPreferences preferences = getPreferences2();
		if (preferences != null) {
			String repeatModeName = preferences.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			// Convert it to an object
			repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			// Try to match the service
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup for shuffle under "PLAYLIST_MODE", defaulting to SEQUENTIAL, with the same
	 * valueOf behaviour and fallbacks.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		// Get the preference
		SharedPreferences preferences = getPreferences2();
		if (preferences != null) {
			String shuffleModeName = preferences.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			// Convert it to an object
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		if (shuffleMode == null) {
			// Try to match the service
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first fully visible row as "listIndex" for refreshPlaylistView to scroll back to,
	 * along with the playlist's player state name and current track index. This only happens when
	 * a layout manager exists.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			// Remember the list position
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			// The value -1 means no row is fully visible, for example with an empty list, and is
			// stored as 0 so the restored scroll goes to the top.
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					// Remember the index of the currently selected track
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Tests only that the service holds the same playlist, not that anything is playing, so the
	 * result is true while stopped or paused as well. It is false whenever the service or the
	 * playlist is missing.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean isIt = audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return isIt;
	}

	/**
	 * Exactly one of play and pause is visible. A false argument always shows play, while true
	 * shows pause only when the service holds this playlist. updatePlaybackUi passes isPlaying as
	 * that argument.
	 */
	private void updatePlayPauseButtons(boolean entirePlaylist) {
		// Ensure that only one button is visible at a time
		boolean playing = false;
		if (entirePlaylist) {
			playing = isPlayingThisPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On Android 6.0 (API 23) and later, Settings.System.canWrite reports whether the user granted
	 * the write-settings permission; on earlier versions the permission comes with installation,
	 * so the check returns true.
	 */
	private boolean canWriteSettings() {
		// On Android M and later, changing system settings needs a permission
		// that the user grants in the system settings screen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * A device counts as having a phone unless the telephony service exists and reports
	 * PHONE_TYPE_NONE. A missing TelephonyManager counts as available.
	 */
	private boolean isPhoneAvailable() {
		// The device may have no telephony
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the playlist manager to rebuild the list from the resource arrays. It hands over an
	 * empty playlist carrying the path, source, modes and class-name id through the static setter,
	 * then sends the array ids and the file name with save-after-expanding set. The result arrives
	 * as PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio252292_PlaylistManager.class);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(
				this);
		playlistExpander.path = "Audio252292/playlist_732749_417767_252292";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		playlistExpander.id = getClass().getName();

		// Hand the playlist to the playlist manager
		Audio252292_PlaylistManager.setLoadedPlaylist(playlistExpander
				.build());
		// Only resource ids travel in the intent; the manager resolves the arrays itself.
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio252292_track_files);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio252292_track_titles);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio252292_track_descriptions);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio252292_track_types);
		expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252292_playlist.json");
		// The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED branch
		// of PlaylistManagerReceiver does not call savePlaylist.
		expandIntent
				.putExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		// The UI is updated when the 'expanded' notification is received
		showRefreshAction();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * scrolls to the saved position and runs a pending autoplay. This is the shared end step for
	 * the static build in onCreate and for both manager broadcasts.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		// The activity is passed as the item click and context menu listener, together with this
		// screen's row layout.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_audio252292));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Scroll to the remembered list position
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			// Without a saved value the list scrolls to the top, position 0.
			int topIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(topIndex);
			}
		}

		// Start the requested autoplay if the service is not busy with this
		// playlist
		if (playlist != null && audioService != null) {
			// An explicit track from the launching intent takes precedence over autoplaying the
			// first track. Either plays only when the service is stopped, or when it is paused on
			// a different playlist. Without a service, both requests are kept for
			// onServiceConnected.
			if (autoPlayTrack >= 0) {
				boolean isEqual = playlist.isSamePlaylist(audioService.getPlaylist());
				// A service that is already playing is never interrupted by autoplay.
				if (audioService.isStopped()) {
					playTrackAt(autoPlayTrack);
				} else if (audioService.isPaused()) {
					if (!isEqual) {
						// Switch playlists
						playTrackAt(autoPlayTrack);
					}
				}
				// Cleared after one attempt whether or not playback started, so a later refresh
				// cannot trigger it again.
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				boolean isEqual = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrackAt(0);
				} else if (audioService.isPaused()) {
					if (!isEqual) {
						// Switch playlists
						playTrackAt(0);
					}
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Gives the service the new playlist with its current track selected, but only if the service
	 * has no playlist, already holds an equal playlist, or holds the same playlist. For a
	 * different playlist it returns and leaves the service untouched. The callers assign playlist
	 * to the new list before calling.
	 */
	private void applyExpandedPlaylist(Playlist newPlaylist) {
		// Keep the service's current track selected in the new playlist
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// An equal playlist needs no re-selection; its player state is still copied and it
				// is handed over below.
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted when its list agrees about which item
					// plays. For example, with index 3 holding the playing item, 3 is used. When
					// the two disagree, the playing item is searched in the new list, first as an
					// item and then by its link.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index that did not resolve (-1) or is out of range leaves the new list's
					// selection unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, so rows show the right playing,
				// paused or stopped marker.
				newPlaylist.playerState = audioService.getState();
			}
			// The service always gets the new list here, with its start index reset to 0.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the controls from service broadcasts, but only while the service holds this
			// playlist; broadcasts about other playlists are ignored entirely.
			String action = intent.getAction();
			int positionMs;
			// Only update the UI if the service is for this playlist
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
				// The state extra must hold a PlaybackState constant name, since valueOf throws
				// for anything else.
				AudioService.PlaybackState value = AudioService.PlaybackState
						.valueOf(intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE"));
				intent.getIntExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
						0);
				// Stopped resets progress and shows play; Preparing takes the new title and resets
				// time; Playing does a full refresh; Paused shows play and starts the blinking
				// time. The rows are redrawn afterwards in every case.
				switch (value) {
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					showTimeMarker();
					// After a stop the title is blanked, unless it already shows the no_track
					// placeholder.
					if (statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					showTimeMarker();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				case Playing:
					updatePlaybackUi();
					updatePlayPauseButtons(true);
					showTimeMarker();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (blinker != null) {
						blinker.start();
					}
					break;
				default:
					break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Positions are milliseconds, used both as seek bar progress and formatted time.
				// Nothing changes while the seek bar is not cached, for example before the first
				// updatePlaybackUi.
				if (seekBar != null) {
					positionMs = intent.getIntExtra(
							"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
					seekBar.setProgress(positionMs);
					setCurrentTimeText(TimeFormatter.format(positionMs));
				}
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String title = intent
						.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. When the service is stopped and a
				// real title was shown, the title is blanked instead of updated.
				if (title == null || title.length() == 0) {
					title = getString(R.string.no_track);
				} else if (audioService != null
						&& audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null
						&& !statusText.equals(getString(R.string.no_track))) {
					title = "";
				}
				setTrackTitle(title);
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
				// The track changed
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * The text is stored in statusText before the view is touched, so it is kept for saving and
	 * comparisons even when no view exists yet.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The view is looked up once and then cached in the field.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Stops the blinking and makes the time visible, but only once the time view has been looked
	 * up.
	 */
	void showTimeMarker() {
		if (blinker != null) {
			if (currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Receives the results of the ringtone service. Both the RINGTONE_SET and the ERROR branch are
	 * empty, so the user gets no feedback from here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		public SetRingtoneReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// The ringtone was set
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action)) {
				// Setting the ringtone failed
			}
		}
	}

	/**
	 * Syncs the control bar with the service. Without this playlist in the service everything is
	 * reset to the no-track state; otherwise the seek bar range, position, times and title are
	 * refreshed, the progress ticker is started and the seek listener is attached.
	 */
	private void updatePlaybackUi() {
		// The seek bar is looked up again on every call, because onStop clears the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// In this reset branch the title is always set to the no_track string and the time
			// marker is shown again.
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showTimeMarker();
				// Refresh the list
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);
				// The duration in milliseconds becomes the seek bar maximum, so progress values
				// line up with positions from the service.
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// Update the UI for the current track
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						// The service's title replaces only a missing or placeholder title, so an
						// error message or a title already shown is kept.
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPositionMs = audioService.getPosition();
					// -1 means the service has no position or duration yet; it is shown as "0:00".
					if (seekPositionMs != -1) {
						seekBar.setProgress(seekPositionMs);
						setCurrentTimeText(TimeFormatter
								.format(seekPositionMs));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int progressTotalMs = audioService.getDuration();
					if (progressTotalMs != -1) {
						setTotalTimeText(TimeFormatter
							.format(progressTotalMs));
					} else {
						setTotalTimeText("0:00");
					}

					// Start the progress indicator
					if (audioService.isPlaying()) {
						// Starts the one-second ticker. progressRunnable reschedules itself only
						// while the service keeps playing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on every call. Only moves made by the user
				// are forwarded as seeks, and only while the service holds this playlist, while
				// the label follows the thumb either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar view,
							int newPositionMs, boolean fromUser) {
						if (fromUser) {
							// Seek to the requested position
							if (audioService != null) {
								if (isPlayingThisPlaylist()) {
									audioService.seekTo(newPositionMs);
								}
								// Update the progress label
								setCurrentTimeText(TimeFormatter
										.format(newPositionMs));
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});
				// Shows pause when the service is playing this playlist, and play otherwise.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Runs once a second while playing, copying the service position into the seek bar and label.
	 * It stops by not rescheduling itself once playback halts, the seek bar is cleared in onStop,
	 * or the service is gone.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			// A position of -1 shows "0:00".
			if (seekBar != null) {
				int progressMs = audioService.getPosition();
				if (progressMs != -1) {
					seekBar.setProgress(progressMs);
					setCurrentTimeText(TimeFormatter.format(progressMs));
				} else {
					seekBar.setProgress(progressMs);
					setCurrentTimeText("0:00");
				}
				// Rescheduled only while playing, so pause or stop ends the chain without an
				// explicit cancel.
				if (audioService.isPlaying()) {
					// Next update after a second
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Reacts to the playlist manager. A loaded or expanded list replaces the local one and is
	 * shown; a failed load leads to an expansion; an expansion error hides the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Whether the service should also switch is decided before the local playlist is
			// replaced, by comparing the service's list with the old local list. Moving this after
			// the assignment would compare against the new list instead.
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Hand the new playlist to the service only if the service
				// has none or the same one
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist
								));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The playlist has been loaded and needs to be displayed
				Playlist loadedPlaylist = Audio252292_PlaylistManager
						.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					// The loaded list takes the modes from preferences, so a saved file cannot
					// override what the user chose.
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The current track is aligned with the service first, so refreshPlaylistView
					// shows the right selection.
					applyExpandedPlaylist(playlist);

					// Refresh the display
					refreshPlaylistView();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// Save the last loaded playlist
					savePlaylist();

					// The loaded list is saved again right after loading, through savePlaylist
					// above, before the service is forced onto it.
					if (updateService) {
						// Force the update because there is a new playlist
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updatePlaybackUi();
					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand the playlist from an external or web source
				expandPlaylist();
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Hand the new playlist to the service only if the service
				// has none or the same one
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// Same handling as a load, without saving, since the expand request already asked
				// the manager to save. The refresh progress is hidden at the end even when no list
				// arrived.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The playlist has been loaded and needs to be displayed
				Playlist loadedPlaylist = Audio252292_PlaylistManager
						.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyExpandedPlaylist(playlist);

					// Refresh the display
					refreshPlaylistView();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (updateService) {
						// Force the update because there is a new playlist
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// Hide the progress indicator
				hideRefreshAction();
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Playlist was successfully saved
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must name a PlaylistStatus constant, since valueOf throws
				// otherwise. Only ERROR_EXPANDING has a visible effect, which is to hide the
				// progress.
				String statusName = intent
						.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_LOADING:
						// Unable to load the last playlist
						break;
					case ERROR_SAVING:
						// Unable to save the playlist
						break;
					case ERROR_EXPANDING:
						// Unable to expand the playlist
						// Hide the progress indicator
						hideRefreshAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Receives nothing from the cache service; its onReceive is empty.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * The running metadata fetch. The progress dialog's cancel and onDestroy cancel it, and
	 * showTrackInfo clears it when a result arrives.
	 */
	InfoLoadTask trackInfoTask;
	/**
	 * This holds the link of the last stream whose metadata fetch returned no TrackMetadata. It is
	 * saved under the "LastBad7Html" key and restored in onCreate under the same key.
	 */
	volatile String lastBadHtml;

	/**
	 * Called by the metadata callbacks with their result. It clears the fetch state at once and
	 * posts the UI work to the handler, which removes the progress dialog, fills the trackInfo
	 * fields and shows dialog 2.
	 */
	void showTrackInfo(final AudioItem audioItem,
			final TrackMetadata streamMetadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Remove the status progress dialog
				removeDialog(3);
				// Track info variables
				String string;
				// A null result, or the object returned by TrackMetadata.empty() (compared by
				// reference), gives just the item title and an empty status section.
				if (streamMetadata == null || streamMetadata == TrackMetadata.empty()) {
					trackInfoTitle = audioItem.title;
					string = "";
				} else {
					String lineSeparator = System
							.getProperty("line.separator");
					// A song title from the stream goes below the item title after a blank line,
					// made of two line separators.
					if (streamMetadata.getSongTitle().length() > 0) {
						trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + streamMetadata
								.getSongTitle();
					} else {
						trackInfoTitle = audioItem.title;
					}
					// The status section lists online or offline state, current and unique
					// listeners, peak, maximum and bitrate on separate lines, each formatted by
					// its own string resource.
					string = getString(streamMetadata.status != 0 ? R.string.metadata_status_online
							: R.string.metadata_status_offline)
							+ lineSeparator
							+ getString(R.string.metadata_current_listeners,
									streamMetadata.currentListeners,
									streamMetadata.uniqueListeners)
							+ lineSeparator
							+ getString(R.string.metadata_peak_listeners,
									streamMetadata.peakListeners)
							+ lineSeparator
							+ getString(R.string.metadata_max_listeners,
									streamMetadata.maxListeners)
							+ lineSeparator
							+ getString(R.string.metadata_bitrate,
									streamMetadata.bitrate);
				}
				// Artist, album and year are blanked here, so onPrepareDialog hides those sections
				// for every item shown this way.
				trackInfoShoutcast = string;
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = audioItem.description;
				trackInfoScrollY = 0;

				// Display the dialog
				showingTrackInfo = true;
				showDialog(2);

				isTrackChanged(audioItem.uri);
			}
		});
	}

	/**
	 * True while the info dialog should be open. It is saved and restored, cleared by the dialog's
	 * OK and cancel handlers, and keeps onPrepareDialog from filling a closed dialog.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose info is being fetched. It is parcelled into saved state so the fetch restarts
	 * after recreation, and cleared once a result or error arrives.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * Vertical scroll offset of the info dialog, saved from the live view and reapplied through a
	 * posted scrollTo.
	 */
	int trackInfoScrollY;

	/**
	 * These strings are the dialog's content, written by showTrackInfo and read by
	 * onPrepareDialog; a null or empty value hides its section. All of them are saved in instance
	 * state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoShoutcast;

	String trackInfoYear;

	String trackInfoDescription;

	/**
	 * The inflated body of dialog 2, created in onCreateDialog. onPrepareDialog and
	 * onSaveInstanceState look up its children.
	 */
	private View trackInfoView;

	/**
	 * For example, a link equal to lastBadHtml gives false and skips the fetch, while any other
	 * non-null link gives true.
	 */
	private boolean isTrackChanged(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Sends a track to SetRingtoneService as the given sound type. It first checks that external
	 * storage is mounted, that the position is valid, that the track is not a live stream and, for
	 * ringtones only, that the device has a phone. Each failed check shows a toast naming the
	 * sound type or the missing item.
	 */
	private void setAsRingtoneService(int index, int ringtoneType) {
		// Storage must be in the MEDIA_MOUNTED state; read-only or absent storage is refused.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				// Start the service to update the preference
				AudioItem audioItem = playlist
						.isValidIndex(index) ? playlist.getItem(index)
						: null;
				if (audioItem != null) {
					// Don't set live streams
					boolean isStream = audioItem.type.isLiveStream();
					if (isStream) {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						String message = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						return;
					}
					// Notification and alarm sounds are still allowed on devices without
					// telephony; only the ringtone type is refused.
					if (!isPhoneAvailable()) {
						// Don't set ringtones on devices without a phone
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
					// The service gets the item, the playlist folder for locating asset files and
					// the RingtoneManager type. Its result comes back through SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names for messages. Any other value
	 * throws IllegalArgumentException, and every caller here passes one of the three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * The track to play from the launching intent, with -1 meaning none. onServiceConnected or
	 * refreshPlaylistView consume it once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Background pass that reconciles cache records with files on disk and with playback. It
	 * returns whether any record changed so onPostExecute can redraw the rows.
	 */
	final class PlaylistCacheTask extends AsyncTask {
		/**
		 * Must be set before execute, since doInBackground reads the playlist and services through
		 * it.
		 */
		Audio252292 activity;

		@Override
		protected Object doInBackground(Object[] args) {
			boolean changed = false;
			Playlist backgroundPlaylist = activity.playlist;
			// Nothing is checked without a playlist and a connected cache service, and changed
			// then stays false.
			if (backgroundPlaylist != null && activity.audioCacheService != null) {
				boolean allowLocalFiles = CacheSettings.isCacheEnabled();
				boolean allowDownload = CacheSettings.isQueueEnabled();
				// With the audio service present, the play markers are reconciled too; without it,
				// only file existence is checked in the loop further below.
				if (activity.audioService != null) {
					// Synchronize the cache states with the playback state
					boolean isThisPlaylist = activity.playlist
							.isSamePlaylist(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in for the playing item when the service holds
					// another playlist.
					AudioItem nowPlayingItem = isThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = activity.playlist.size();
					changed = false;
					// The loop checks isCancelled before each track, so cancelling in onStop ends
					// it early.
					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem audioItem = activity.playlist
								.getItem(i);
						if (audioItem == null) {
							continue;
						}
						String link = audioItem.uri;
						boolean isNowPlaying = audioItem.isSameAs(nowPlayingItem);
						// Only links the cache already knows are reconciled. Unknown links can
						// still get a play marker below.
						if (activity.audioCacheService.contains(link)) {
							// Retrieve the item's metadata
							CacheItem properties = activity.audioCacheService
									.getItem(link);
							// A record marked downloaded whose file is missing loses its cached
							// flag. A DOWNLOADED record not marked downloaded is flagged when the
							// file exists and reset to NONE when it does not. When local cache
							// files are disabled, every file counts as missing.
							if (properties.downloaded) {
								boolean exists = allowLocalFiles && activity.audioCacheService != null && properties.fileName != null
										&& properties.fileName.length() > 0
										&& new File(
												activity.audioCacheService
														.getCachedFilePath(properties.fileName))
												.exists();
								if (!exists) {
									// The cached file is gone
									activity.audioCacheService
											.setCached(link, false);
									changed = true;
								}
							} else if (properties.state == CacheItem.CacheState.DOWNLOADED) {
								boolean exists = allowLocalFiles && activity.audioCacheService != null && properties.fileName != null
										&& properties.fileName.length() > 0
										&& new File(
												activity.audioCacheService
														.getCachedFilePath(properties.fileName))
												.exists();
								if (exists) {
									// Update the database to say it still exists
									activity.audioCacheService
											.setCached(link, true);
								} else {
									// No longer allow offline listening
									activity.audioCacheService
											.setStatus(link, CacheItem.CacheState.NONE);
								}
								// Update the UI because of the new icon
								changed = true;
							}
							// The state was read before the updates above, so a record just reset
							// to NONE is still judged here by its old state.
							CacheItem.CacheState state = properties.state;
							// Queued downloads are restarted only when queueing is enabled and the
							// item is cacheable and not a live stream. Leftover PLAYING or
							// STREAMING markers on tracks that are not playing are reset to
							// STOPPED.
							if (allowDownload && state == CacheItem.CacheState.QUEUED) {
								// Ensure the queued download is started
								if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
									activity.audioCacheService
											.download(audioItem.uri);
								}
							} else if ((state == CacheItem.CacheState.PLAYING
									|| state == CacheItem.CacheState.STREAMING)
									&& (!isThisPlaylist || !isNowPlaying)) {
								// Remove the playing indicators
								activity.audioCacheService
										.setStatus(link,
												CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}

						// The playing track gets STREAMING or PLAYING while the service plays and
						// PAUSED while it is paused. When stopped, its marker is left unchanged.
						if (isThisPlaylist && isNowPlaying) {
							// Update the playing indicator
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService
											.setStatus(link,
													CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService
											.setStatus(link,
													CacheItem.CacheState.PLAYING);
								}
								changed = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService
										.setStatus(link, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					// Just make sure all of the cached files still exist
					int trackCount = activity.playlist.size();
					// Same file checks as above, but with no service there are no play markers to
					// reconcile.
					changed = false;
					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem audioItem = activity.playlist
								.getItem(i);
						if (audioItem == null) {
							continue;
						}
						String link = audioItem.uri;
						if (activity.audioCacheService.contains(link)) {
							// Retrieve the item's metadata
							CacheItem properties = activity.audioCacheService
									.getItem(link);
							// Existence needs local cache files enabled, a non-empty file name and
							// the file at the path the cache service builds from that name.
							boolean exists = allowLocalFiles && activity.audioCacheService != null && properties.fileName != null
									&& properties.fileName.length() > 0
									&& new File(
									activity.audioCacheService
											.getCachedFilePath(properties.fileName))
									.exists();
							// A downloaded record whose file exists is skipped, and so is a
							// non-downloaded record not in the DOWNLOADED state. Only records that
							// were updated set changed.
							if (properties.downloaded) {
								if (exists) {
									continue;
								}
								// The cached file is gone
								activity.audioCacheService
										.setCached(link,
												false);
							} else {
								if (properties.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								if (exists) {
									// Update the database to say it still exists
									activity.audioCacheService
											.setCached(link,
													true);
								} else {
									// No longer allow offline listening
									activity.audioCacheService
											.setStatus(link,
													CacheItem.CacheState.NONE);
								}
							}
							// Update the UI because of the new icon
							changed = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			// The flag is boxed for the raw AsyncTask result and unboxed in onPostExecute.
			return new Boolean(changed);
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// The rows are redrawn only when the task was not cancelled and a record changed,
			// since unchanged records need no redraw.
			if (!isCancelled() && changed.booleanValue() && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
