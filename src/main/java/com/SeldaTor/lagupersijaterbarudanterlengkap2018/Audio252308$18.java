package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308$18 implements Runnable {
  final Audio252308 this$0;
  final AudioItem val$item;

  Audio252308$18(Audio252308 paramAudio252308, AudioItem paramAudioItem) {
    this.this$0 = paramAudio252308;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    this.this$0.hideBusy();
    // Fallback when no info lookup runs: only title and description come from the item, and every
    // other field is blanked.
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.trackInfoScrollY = 0;
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
