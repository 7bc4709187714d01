package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Forwards Shoutcast results from StreamInfoTask to owner for this item.
 */
final class ShoutcastInfoListener implements StreamInfoTask.TrackCallback {

    final Audio252294 owner;
    final AudioItem item;

    ShoutcastInfoListener(Audio252294 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata shoutcast) {
        owner.showTrackInfo(item, shoutcast);
    }

    @Override
    public final void onError(String html, int error) {
        // Only codes -3 and -1 keep the HTML in owner.lastBadHtml; every other code is ignored.
        switch (error) {
            case -3:
            case -1:
                // Keep the HTML text for these error codes
                owner.lastBadHtml = html;
                break;
        }
    }
}
