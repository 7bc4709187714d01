/*
 * Forwards each metadata callback for one AudioItem to Audio252271.applyShoutcastInfo, along with
 * the Audio252271 and item captured at construction.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class ShoutcastListener implements StreamInfoTask.TrackCallback {
    final Audio252271 audio;
    final AudioItem item;

    ShoutcastListener(Audio252271 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata info) {
        Audio252271.applyShoutcastInfo(audio, item, info);
    }

    @Override
    public final void onError(final String message, final int httpStatusCode) {
        // only these two error codes keep the message
        if (httpStatusCode == -3 || httpStatusCode == -1) {
            // Other codes leave any earlier errorMessage as it was.
            audio.errorMessage = message;
        }
    }
}
