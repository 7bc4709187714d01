/*
 * Takes the track info loaded for one audio item and puts it into the Audio252302 activity. It
 * first clears the pending task and item, removes the progress dialog and stops the blink, then
 * fills the info fields from the item's title and description and the found artist, album and
 * year, and finally opens the track-info dialog.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252302InfoLoadedCallback implements TrackInfoCallback {
  final Audio252302 audio;
  final AudioItem item;

  Audio252302InfoLoadedCallback(Audio252302 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    Audio252302 activity = this.audio;
    activity.metadataTask = null;
    activity.pendingItem = null;
    // Dialog 2 is shown last, after the fields are filled, so it displays this item's values.
    activity.removeDialog(Audio252302.DIALOG_GETTING_INFO);
    activity.stopProgressBlink();
    activity.infoTitle = this.item.title;
    if (trackInfo != null) {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoYear = trackInfo.year;
    } else {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoShoutcast = "";
    activity.infoDescription = this.item.description;
    activity.infoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(Audio252302.DIALOG_TRACK_INFO);
  }
}
