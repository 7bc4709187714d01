package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Receives the track metadata loaded for an item and hands it to the activity.
 */
final class Audio252309TrackMetadataCallback implements StreamInfoTask.TrackCallback
{
    final Audio252309 audio;
    final AudioItem item;

    Audio252309TrackMetadataCallback(final Audio252309 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata trackMetadata)
    {
        // Hands the metadata over unchanged, together with the item this callback was created for.
        audio.showTrackInfo(item, trackMetadata);
    }

    @Override
    public final void onError(final String url, final int httpLoaderState)
    {
        // Only these two states are recorded. Every other state change is ignored.
        if (httpLoaderState == -3 || httpLoaderState == -1)
        {
            // Remember the URL whose loading was cancelled or failed:
            audio.lastBadHtml = url;
        }
    }

}
