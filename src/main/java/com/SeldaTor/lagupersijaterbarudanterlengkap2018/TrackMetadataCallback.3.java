package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Passes Shoutcast info through to the owner for this item.
 */
final class TrackMetadataCallback implements HtmlMetadataTask.TrackCallback
{
    final Audio252292 owner;
    final AudioItem item;

    TrackMetadataCallback(Audio252292 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo)
    {
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onHtmlStatus(String html, int code)
    {
        // Only codes -3 and -1 keep the HTML, and it overwrites any earlier value. All other codes
        // are ignored.
        if ((code == -3) || (code == -1)) {
            owner.lastBadHtml = html;
        }
    }
}
