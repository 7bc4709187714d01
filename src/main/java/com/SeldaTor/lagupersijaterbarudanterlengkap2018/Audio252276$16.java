package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276$16 implements StreamInfoTask.TrackCallback {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276$16(Audio252276 audio252276, AudioItem audioItem) {
        this.audio = audio252276;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata info) {
        this.audio.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message on the activity. Every other status code is
        // ignored.
        if ((code != -3) && (code != -1)) {
            return;
        }
        this.audio.lastBad7Html = message;
    }
}
