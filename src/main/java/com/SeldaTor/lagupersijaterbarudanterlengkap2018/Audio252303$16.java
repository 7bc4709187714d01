package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303$16
  implements StreamInfoTask.TrackCallback
{
  final Audio252303 this$0;
  final AudioItem val$a;

  Audio252303$16(Audio252303 paramAudio252303, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio252303;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata paramShoutcastInfo)
  {
    this.this$0.showTrackInfoForItem(this.val$a, paramShoutcastInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -1 and -3 record the HTML as lastBadHtml. Code -2 and all others leave it
    // unchanged.
    switch (paramInt)
    {
    case -2:
    default:
      return;
    case -3:
    case -1:
    }
    this.this$0.lastBadHtml = paramString;
  }
}
