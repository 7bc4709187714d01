package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Receives the tags FileMetadataTask or AssetMetadataTask read, on the main thread. The info is
 * null when the source could not be read or has no tags.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
