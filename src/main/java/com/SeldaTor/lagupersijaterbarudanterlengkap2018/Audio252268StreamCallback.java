/*
 * Callback that hands stream metadata for the item to the activity's showTrackInfo, and keeps
 * error text for certain codes.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252268StreamCallback implements StreamInfoTask.TrackCallback {
    final Audio252268 activity;
    final AudioItem item;

    Audio252268StreamCallback(final Audio252268 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata metadata) {
        this.activity.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 keep the message in lastBadHtml; other codes are ignored.
        if (n == -3 || n == -1) {
            this.activity.lastBadHtml = s;
        }
    }
}
