package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Same display as the null-info path of Audio252310InfoLoadedCallback.
 */
final class Audio252310InfoFallback implements Runnable {

    final /* synthetic */ Audio252310 owner;
    final /* synthetic */ AudioItem item;

    Audio252310InfoFallback(Audio252310 activity, AudioItem str) {
        owner = activity;
        item = str;
    }

    @Override
    public final void run() {

        owner.removeDialog(3); // Fetching Track Info dialog
        owner.startTitleBlink();
        owner.trackInfoTitle = item.title;
        // No info is fetched on this path, so these fields are left empty.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2); // Track Info dialog
	}
}
