/*
 * Runnable that shows DIALOG_TRACK_INFO for one item without a lookup result: it closes
 * DIALOG_GET_TRACK_INFO, calls startBlinking, takes title and description from the item, blanks
 * artist, album, year and shoutcast and resets trackInfoScrollY to 0.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303InfoFallback
  implements Runnable
{
  final Audio252303 activity;
  final AudioItem item;

  Audio252303InfoFallback(Audio252303 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(Audio252303.DIALOG_GET_TRACK_INFO);
    this.activity.startBlinking();
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(Audio252303.DIALOG_TRACK_INFO);
  }
}
