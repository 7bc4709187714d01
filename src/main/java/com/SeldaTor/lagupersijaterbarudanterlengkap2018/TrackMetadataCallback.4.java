package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Receives the track metadata loaded for an item and hands it to the activity.
 */
final class TrackMetadataCallback implements TrackMetadataLoader.TrackCallback
{
    final Audio252309 audio;
    final AudioItem item;

    TrackMetadataCallback(final Audio252309 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(final TrackMetadata trackMetadata)
    {
        // Hands the metadata over unchanged, together with the item this callback was created for.
        audio.showTrackInfo(audio, item, trackMetadata);
    }

    @Override
    public final void onStateChanged(final String url, final int httpLoaderState)
    {
        // Only these two states are recorded. Every other state change is ignored.
        if (httpLoaderState == -3 || httpLoaderState == -1)
        {
            // Remember the URL whose loading was cancelled or failed:
            audio.lastBadHtml = url;
        }
    }

}
