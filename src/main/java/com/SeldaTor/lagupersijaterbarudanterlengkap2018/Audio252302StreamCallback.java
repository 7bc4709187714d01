/*
 * Passes one item's stream metadata on to the activity's track-info display, and keeps the error
 * text for two error codes.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252302StreamCallback implements StreamInfoTask.TrackCallback {
  final Audio252302 audio;
  final AudioItem item;

  Audio252302StreamCallback(Audio252302 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata trackMetadata) {
    this.audio.showTrackInfo(this.item, trackMetadata);
  }

  @Override
  public final void onError(String str, int i) {
    // Only codes -3 and -1 store the text in lastBadHtml; any other code is ignored.
    if (i != -3 && i != -1) {
      return;
    }
    this.audio.lastBadHtml = str;
  }
}
