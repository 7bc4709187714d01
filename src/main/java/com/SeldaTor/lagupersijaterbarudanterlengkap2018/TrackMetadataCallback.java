/*
 * Receives stream-metadata results for one AudioItem and passes the metadata, together with that
 * item, back to its Audio252270.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackMetadataCallback implements StreamInfoTask.TrackCallback {
    final Audio252270 outer;
    final AudioItem item;

    TrackMetadataCallback(Audio252270 audio5213, AudioItem audioItem) {
        outer = audio5213;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        Audio252270.access$3300(outer, item, trackMetadata);
    }

    @Override
    public final void onError(String html, int error) {
        // Only error codes -3 and -1 store the returned HTML in lastBadHtml; errors with any other
        // code are dropped.
        if (error == -3 || error == -1) {
            outer.lastBadHtml = html;
        }
    }
}
