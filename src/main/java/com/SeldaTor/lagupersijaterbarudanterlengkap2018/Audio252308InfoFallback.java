/*
 * Shows dialog 2 for one AudioItem without any tag result, filling the Audio252308 screen's fields
 * from the item alone. Artist, album, year and shoutcast stay empty, which matches what
 * Audio252308InfoLoadedCallback sets for a null TrackInfo.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308InfoFallback implements Runnable {
  final Audio252308 activity;
  final AudioItem item;

  Audio252308InfoFallback(Audio252308 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.hideBusy();
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
