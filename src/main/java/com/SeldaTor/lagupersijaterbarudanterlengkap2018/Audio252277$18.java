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
        Audio252277.access$5300(this.owner);
        Audio252277.access$5500(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.artist = "";
        this.owner.album = "";
        this.owner.genre = "";
        this.owner.lyrics = "";
        this.owner.url = this.item.url;
        Audio252277.access$5100(this.owner);
        this.owner.trackReady = true;
        this.owner.showDialog(2);
    }
}
