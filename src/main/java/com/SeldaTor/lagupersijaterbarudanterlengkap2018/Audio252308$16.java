package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252308$16 implements StreamInfoTask.TrackCallback {
  final Audio252308 this$0;
  final AudioItem val$item;

  Audio252308$16(Audio252308 paramAudio252308, AudioItem paramAudioItem) {
    this.this$0 = paramAudio252308;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata paramTrackMetadata) {
    this.this$0.showTrackInfo(this.val$item, paramTrackMetadata);
  }

  @Override
  public final void onError(String paramString, int paramInt) {
    // Only codes -3 and -1 record the string in lastBadHtml. All other error codes are ignored.
    switch (paramInt) {
      case -3:
      case -1:
        this.this$0.lastBadHtml = paramString;
        break;
    }
  }
}
