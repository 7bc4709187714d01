package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252276$17 implements TrackInfoCallback {
    final /* synthetic */ Audio252276 audio;
    final /* synthetic */ AudioItem item;

    Audio252276$17(Audio252276 audio252276, AudioItem audioItem) {
        this.audio = audio252276;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, even when no info was found.
        this.audio.removeDialog(3);
        Audio252276.access$5300(this.audio);
        this.audio.infoTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.audio.infoArtist = trackInfo.artist;
            this.audio.infoAlbum = trackInfo.album;
            this.audio.infoYear = trackInfo.year;
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        this.audio.infoComment = "";
        this.audio.infoLocation = this.item.location;
        Audio252276.access$5100(this.audio);
        this.audio.showingTrackInfo = true;
        Audio252276.access$5500(this.audio);
        this.audio.showDialog(2);
    }
}
