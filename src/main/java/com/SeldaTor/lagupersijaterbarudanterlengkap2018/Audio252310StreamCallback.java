/*
 * Passes stream metadata for one audio item to the activity's showTrackInfo. On an error with
 * state -1 or -3 it keeps the returned HTML in the activity's lastBadHtml.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252310StreamCallback implements StreamInfoTask.TrackCallback {

    final /* synthetic */ Audio252310 owner;
    final /* synthetic */ AudioItem item;

    Audio252310StreamCallback(Audio252310 activity, AudioItem str) {
        owner = activity;
        item = str;
    }

    @Override
    public final void onMetadata(TrackMetadata info) {

        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int state) {

        // Errors with any other state are ignored.
        switch (state) {
            case -3:
            case -1:

                owner.lastBadHtml = html;
                break;
        }
    }
}
