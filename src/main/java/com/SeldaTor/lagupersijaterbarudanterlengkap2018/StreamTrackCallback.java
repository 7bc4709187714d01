/*
 * Links a StreamInfoTask request for one AudioItem back to Audio252297: metadata goes to
 * handleTrackMetadata together with that item, and some errors record their message in
 * lastRequestedUrl.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class StreamTrackCallback implements StreamInfoTask.TrackCallback {

    final AudioItem          item;
    final Audio252297            audio;

    StreamTrackCallback(final Audio252297 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata metadata) {
        audio.handleTrackMetadata(item, metadata);
    }

    @Override
    public final void onError(final String message, final int statusCode) {
        // only these two error codes keep the message
        switch (statusCode) {

            // Any other status code is ignored, leaving lastRequestedUrl as it was.
            case -3:
            case -1:
                audio.lastRequestedUrl = message;
                break;

        }
    }

}
