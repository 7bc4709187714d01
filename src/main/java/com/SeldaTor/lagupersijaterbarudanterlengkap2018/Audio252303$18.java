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
    Audio252303.access$5300(this.this$0);
    Audio252303.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoShoutcast = "";
    this.this$0.infoDescription = this.val$a.description;
    Audio252303.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
