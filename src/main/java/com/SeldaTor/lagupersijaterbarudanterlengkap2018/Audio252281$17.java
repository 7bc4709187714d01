package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281$17 implements TrackInfoCallback {
    final Audio252281 this$0;
    final AudioItem val$item;

    Audio252281$17(Audio252281 audio252281, AudioItem AudioItem) {
        this.this$0 = audio252281;
        this.val$item = AudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. The state is reset first, and every field
        // is filled before dialog 2 reads it.
        this.this$0.trackInfoTask = null;
        this.this$0.pendingItem = null;
        this.this$0.removeDialog(3);
        this.this$0.stopBlinkingTime();
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
