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
    this.this$0.infoLoadTask = null;
    this.this$0.trackInfoItem = null;
    this.this$0.removeDialog(3);
    this.this$0.startBlinking();
    this.this$0.trackTitle = this.val$a.title;
    // With no track info, artist, album and year are set to empty strings so values from an
    // earlier track do not show.
    if (paramTrackInfo != null)
    {
      this.this$0.trackArtist = paramTrackInfo.artist;
      this.this$0.trackAlbum = paramTrackInfo.album;
      this.this$0.trackYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    }
    this.this$0.trackShoutcast = "";
    this.this$0.trackDescription = this.val$a.description;
    this.this$0.trackInfoScrollY = 0;
    // Set before showDialog(2) is called.
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
