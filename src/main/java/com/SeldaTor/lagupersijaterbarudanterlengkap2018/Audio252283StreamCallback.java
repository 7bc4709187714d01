/*
 * Routes StreamInfoTask results for one item to Audio252283. Metadata goes to showTrackInfo, and
 * for codes -3 and -1 the error's url is kept in lastBadUrl.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252283StreamCallback implements StreamInfoTask.TrackCallback {
    final AudioItem item;
    final Audio252283 owner;

    Audio252283StreamCallback(final Audio252283 owner,
                          final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        owner.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // only these error codes remember the url
        switch (errorCode) {
            // Case -3 falls through to -1. Any other code matches no case and leaves lastBadUrl as
            // it was.
            case -3:
            case -1: {
                owner.lastBadUrl = url;
                break;
            }
        }
    }
}
