package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277$18 implements Runnable {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277$18(Audio252277 this$0, AudioItem val$item) {
        this.owner = this$0;
        this.item = val$item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.stopBlink();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
