/*
 * Callback bound to one item that hands stream metadata to the owner's onTrackInfoLoaded and keeps
 * the returned HTML for two error codes.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252306StreamCallback implements StreamInfoTask.TrackCallback {
    final Audio252306 owner;
    final AudioItem item;

    Audio252306StreamCallback(Audio252306 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.owner.onTrackInfoLoaded(this.item, trackMetadata);
    }

    @Override
    public final void onError(String s, int errorCode) {
        // Only these two codes keep the returned HTML. Other errors are ignored.
        if (errorCode == -3 || errorCode == -1) {
            // A later -3 or -1 error overwrites the earlier value; a code such as -2 leaves it as
            // it was.
            this.owner.lastBadHtml = s;
        }

    }
}
