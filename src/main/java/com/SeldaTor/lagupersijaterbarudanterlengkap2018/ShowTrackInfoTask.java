/*
 * Runnable that fills the track fields of Audio252271 from an AudioItem alone, blanking artist,
 * album, genre and extra, then refreshes the info view and shows dialog 2 after removing dialog 3.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class ShowTrackInfoTask implements Runnable {
    final Audio252271 audio;
    final AudioItem item;

    ShowTrackInfoTask(Audio252271 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio252271.clearTrackInfo(audio);

        // Here prepareInfoDialog runs before the fields are set, unlike in TrackInfoListener.
        Audio252271.prepareInfoDialog(audio);

        audio.title = item.title;

        audio.artist = "";
        audio.album = "";
        audio.genre = "";

        audio.extra = "";
        audio.path = item.path;

        Audio252271.updateTrackInfoView(audio);

        audio.infoReady = true;
        audio.showDialog(2);
    }
}
