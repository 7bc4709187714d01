package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303$17
  implements TrackInfoCallback
{
  final Audio252303 this$0;
  final AudioItem val$a;

  Audio252303$17(Audio252303 paramAudio252303, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio252303;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audio252303.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    // With no track info, artist, album and year are set to empty strings so values from an
    // earlier track do not show.
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoShoutcast = "";
    this.this$0.infoDescription = this.val$a.description;
    Audio252303.access$5100(this.this$0);
    // Set before showDialog(2) is called.
    this.this$0.showingTrackInfo = true;
    Audio252303.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
