package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276$18 implements Runnable {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276$18(Audio252276 audio252276, AudioItem audioItem) {
        this.audio = audio252276;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.stopTimeBlink();
        this.audio.trackInfoTitle = this.item.title;
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.description;
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
