/*
 * Passes a StreamInfoTask result to Audio252266 for one AudioItem: metadata goes to showTrackInfo.
 * For error codes -3 and -1 the HTML is stored in lastBadHtml, and other errors are ignored.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class AudioTrackCallback implements StreamInfoTask.TrackCallback {
    AudioTrackCallback(Audio252266 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        this.owner.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.owner.lastBadHtml = html;
        }
    }

    final Audio252266 owner;
    final AudioItem item;
}
