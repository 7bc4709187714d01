package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277$17(Audio252277 this$0, AudioItem val$item) {
        this.owner = this$0;
        this.item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audio252277.access$5300(this.owner);
        this.owner.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.artist = trackInfo.artist;
            this.owner.album = trackInfo.album;
            this.owner.genre = trackInfo.genre;
        } else {
            this.owner.artist = "";
            this.owner.album = "";
            this.owner.genre = "";
        }
        this.owner.lyrics = "";
        this.owner.url = this.item.url;
        Audio252277.access$5100(this.owner);
        this.owner.trackReady = true;
        Audio252277.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
