/*
 * Links a StreamInfoTask for one AudioItem back to Audio252281. Metadata goes to showTrackInfo
 * together with that item, and the error path only touches lastBadUrl.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281StreamCallback implements StreamInfoTask.TrackCallback {
    final Audio252281 activity;
    final AudioItem item;

    Audio252281StreamCallback(Audio252281 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        // The item stored at construction is passed along with the metadata.
        this.activity.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 record the URL in lastBadUrl. Other codes are ignored.
        if (i == -3 || i == -1) {
            this.activity.lastBadUrl = str;
        }
    }
}
