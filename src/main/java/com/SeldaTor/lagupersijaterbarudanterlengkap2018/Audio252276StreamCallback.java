/*
 * Passes stream metadata for one AudioItem to Audio252276.showTrackInfo and keeps an error message
 * only for codes -3 and -1.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276StreamCallback implements StreamInfoTask.TrackCallback {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276StreamCallback(Audio252276 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata info) {
        this.audio.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored and leaves the previously stored message in place.
        if ((code != -3) && (code != -1)) {
            return;
        }
        this.audio.lastBad7Html = message;
    }
}
