/*
 * Fills the Audio252303 screen's track fields once a tag lookup for one AudioItem finishes. It
 * clears infoLoadTask and trackInfoItem, removes the get-track-info dialog and calls
 * startBlinking, then fills the fields from the item and the result and shows the track-info
 * dialog.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303InfoLoadedCallback
  implements TrackInfoCallback
{
  final Audio252303 activity;
  final AudioItem item;

  Audio252303InfoLoadedCallback(Audio252303 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.infoLoadTask = null;
    this.activity.trackInfoItem = null;
    this.activity.removeDialog(Audio252303.DIALOG_GET_TRACK_INFO);
    this.activity.startBlinking();
    this.activity.trackTitle = this.item.title;
    // When no tags came back, artist, album and year become empty strings; title and description
    // come from the item either way.
    if (paramTrackInfo != null)
    {
      this.activity.trackArtist = paramTrackInfo.artist;
      this.activity.trackAlbum = paramTrackInfo.album;
      this.activity.trackYear = paramTrackInfo.year;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    // Set before showDialog(Audio252303.DIALOG_TRACK_INFO) is called.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(Audio252303.DIALOG_TRACK_INFO);
  }
}
