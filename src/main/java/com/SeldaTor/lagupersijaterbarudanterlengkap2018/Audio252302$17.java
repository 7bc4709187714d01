package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252302$17 implements TrackInfoCallback {
  final Audio252302 audio;
  final AudioItem item;

  Audio252302$17(Audio252302 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    Audio252302 activity = this.audio;
    // resetTrackInfo runs before the fields are filled, and dialog 2 is shown last, so it displays
    // this item's values.
    activity.removeDialog(3);
    activity.resetTrackInfo();
    activity.infoTitle = this.item.title;
    if (trackInfo != null) {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoYear = trackInfo.year;
    } else {
      // A null trackInfo leaves empty strings rather than null.
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoShoutcast = "";
    activity.infoDescription = this.item.description;
    activity.updateTrackInfo();
    activity.showingTrackInfo = true;
    activity.updateControls();
    activity.showDialog(2);
  }
}
