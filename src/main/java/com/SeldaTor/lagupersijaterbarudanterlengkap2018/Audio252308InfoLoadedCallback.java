/*
 * Takes the tag lookup's result for one AudioItem on the Audio252308 screen. It clears infoTask
 * and trackInfoItem, removes dialog 3 and hides the busy state, then fills the track-info fields
 * and shows dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308InfoLoadedCallback implements TrackInfoCallback {
  final Audio252308 activity;
  final AudioItem item;

  Audio252308InfoLoadedCallback(Audio252308 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    this.activity.infoTask = null;
    this.activity.trackInfoItem = null;
    this.activity.removeDialog(3);
    this.activity.hideBusy();
    this.activity.trackInfoTitle = this.item.title;
    // A null TrackInfo leaves artist, album and year empty, which gives the same fields
    // Audio252308InfoFallback sets.
    if (paramTrackInfo != null) {
      this.activity.trackInfoArtist = paramTrackInfo.artist;
      this.activity.trackInfoAlbum = paramTrackInfo.album;
      this.activity.trackInfoYear = paramTrackInfo.year;
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
