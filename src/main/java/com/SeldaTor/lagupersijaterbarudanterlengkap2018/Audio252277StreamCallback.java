/*
 * Forwards stream metadata for one item to Audio252277.showTrackInfo and records error messages in
 * lastHtmlUrl.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277StreamCallback implements StreamInfoTask.TrackCallback {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277StreamCallback(Audio252277 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata rtmpMediaItem) {
        this.owner.showTrackInfo(this.item, rtmpMediaItem);
    }

    @Override
    public final void onError(String message, int code) {
        // only codes -3 and -1 keep the message
        switch (code) {
            // Code -3 breaks out of the switch to the store that follows it, while -1 stores and
            // returns. Both codes therefore end with the same field set.
            case -3:
                break;
            case -1:
                this.owner.lastHtmlUrl = message;
                return;
            default:
                return;
        }
        this.owner.lastHtmlUrl = message;
    }
}
