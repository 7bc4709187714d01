/*
 * Passes stream metadata to owner.showTrackInfo for the item it was built with; on error it stores
 * the HTML in owner.lastBadHtml only for codes -3 and -1, ignoring all others.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252292StreamCallback implements StreamInfoTask.TrackCallback
{
    final Audio252292 owner;
    final AudioItem item;

    Audio252292StreamCallback(Audio252292 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata shoutcastInfo)
    {
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        if ((code == -3) || (code == -1)) {
            owner.lastBadHtml = html;
        }
    }
}
