/*
 * Receives stream-info results for one track: metadata goes to the activity's showTrackInfo with
 * that track, and for some error codes the error text is kept in lastBadHtml.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252264LoadCallback implements StreamInfoTask.TrackCallback {
    
    private final Audio252264 audioActivity;
    private final AudioItem track;
    
    Audio252264LoadCallback(Audio252264 audioActivity, AudioItem track) {
        this.audioActivity = audioActivity;
        this.track = track;
    }
    
    @Override
    public final void onMetadata(TrackMetadata metadata) {
        audioActivity.showTrackInfo(track, metadata);
    }
    
    @Override
    public final void onError(String html, int errorType) {
        // only error codes -3 and -1 keep the returned text
        if (errorType != -3 && errorType != -1) {
            // Other codes leave lastBadHtml as it was.
            return;
        }
        audioActivity.lastBadHtml = html;
    }
}
