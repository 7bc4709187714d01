package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308$17 implements TrackInfoCallback {
  final Audio252308 this$0;
  final AudioItem val$item;

  Audio252308$17(Audio252308 paramAudio252308, AudioItem paramAudioItem) {
    this.this$0 = paramAudio252308;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    this.this$0.infoTask = null;
    this.this$0.trackInfoItem = null;
    this.this$0.removeDialog(3);
    this.this$0.hideBusy();
    this.this$0.trackInfoTitle = this.val$item.title;
    // With no track info, artist, album and year are blanked so values from a previously shown
    // track do not carry over.
    if (paramTrackInfo != null) {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    } else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    // Always cleared, whether or not info arrived.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.trackInfoScrollY = 0;
    // Set before showDialog(2) is called.
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
