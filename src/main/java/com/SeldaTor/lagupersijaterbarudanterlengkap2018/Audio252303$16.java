package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303$16
  implements HtmlMetadataTask.DialogListener
{
  final Audio252303 this$0;
  final AudioItem val$a;

  Audio252303$16(Audio252303 paramAudio252303, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio252303;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onShoutcastInfo(ShoutcastInfo paramShoutcastInfo)
  {
    Audio252303.access$3300(this.this$0, this.val$a, paramShoutcastInfo);
  }

  @Override
  public final void onHtmlResult(String paramString, int paramInt)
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
