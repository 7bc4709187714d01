/*
 * Runnable that opens track info for one item with only the item's own data: it closes
 * DIALOG_GETTING_INFO, calls stopProgressBlink, blanks artist, album, year and shoutcast, resets
 * infoScrollY and shows DIALOG_TRACK_INFO.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252302InfoFallback implements Runnable {
  final Audio252302 audio;
  final AudioItem item;

  Audio252302InfoFallback(Audio252302 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    // Same display as the track-info callback, without looked-up artist, album or year.
    Audio252302 activity = this.audio;
    activity.removeDialog(Audio252302.DIALOG_GETTING_INFO);
    activity.stopProgressBlink();
    activity.infoTitle = this.item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoYear = "";
    activity.infoShoutcast = "";
    activity.infoDescription = this.item.description;
    activity.infoScrollY = 0;
    // showingTrackInfo is set before DIALOG_TRACK_INFO is shown.
    activity.showingTrackInfo = true;
    activity.showDialog(Audio252302.DIALOG_TRACK_INFO);
  }
}
