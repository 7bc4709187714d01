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
        Audio252276.access$5300(this.audio);
        Audio252276.access$5500(this.audio);
        this.audio.infoTitle = this.item.title;
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoComment = "";
        this.audio.infoLocation = this.item.location;
        Audio252276.access$5100(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
