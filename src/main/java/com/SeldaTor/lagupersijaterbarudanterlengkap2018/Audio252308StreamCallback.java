/*
 * Passes StreamInfoTask results to the Audio252308 activity, showing metadata for the stored item
 * and keeping the error string as lastBadHtml only for codes -1 and -3.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308StreamCallback implements StreamInfoTask.TrackCallback {
  final Audio252308 activity;
  final AudioItem item;

  Audio252308StreamCallback(Audio252308 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata paramTrackMetadata) {
    this.activity.showTrackInfo(this.item, paramTrackMetadata);
  }

  @Override
  public final void onError(String paramString, int paramInt) {
    switch (paramInt) {
      case -3:
      case -1:
        this.activity.lastBadHtml = paramString;
        break;
    }
  }
}
