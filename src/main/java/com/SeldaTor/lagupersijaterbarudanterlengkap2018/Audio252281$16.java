package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281$16 implements StreamInfoTask.TrackCallback {
    final Audio252281 this$0;
    final AudioItem val$item;

    Audio252281$16(Audio252281 AudioActivity, AudioItem AudioItem) {
        this.this$0 = AudioActivity;
        this.val$item = AudioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.this$0.showTrackInfo(this.val$item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 record the URL in lastBadUrl. Other codes are ignored.
        if (i == -3 || i == -1) {
            this.this$0.lastBadUrl = str;
        }
    }
}
