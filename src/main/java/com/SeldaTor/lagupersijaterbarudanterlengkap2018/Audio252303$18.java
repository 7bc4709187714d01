package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303$18
  implements Runnable
{
  final Audio252303 this$0;
  final AudioItem val$a;

  Audio252303$18(Audio252303 paramAudio252303, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio252303;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.startBlinking();
    this.this$0.trackTitle = this.val$a.title;
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackYear = "";
    this.this$0.trackShoutcast = "";
    this.this$0.trackDescription = this.val$a.description;
    this.this$0.trackInfoScrollY = 0;
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
