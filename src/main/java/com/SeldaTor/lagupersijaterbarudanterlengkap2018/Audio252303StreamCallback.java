/*
 * Passes stream-info results to an Audio252303 screen: metadata is shown for the bound item, and
 * an error with code -1 or -3 stores its text in lastBadHtml, while other codes are ignored.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252303StreamCallback
  implements StreamInfoTask.TrackCallback
{
  final Audio252303 activity;
  final AudioItem item;

  Audio252303StreamCallback(Audio252303 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata paramShoutcastInfo)
  {
    this.activity.showTrackInfoForItem(this.item, paramShoutcastInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    switch (paramInt)
    {
    case -2:
    default:
      return;
    case -3:
    case -1:
    }
    this.activity.lastBadHtml = paramString;
  }
}
