package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252281$18 implements Runnable {
    final Audio252281 this$0;
    final AudioItem val$item;

    Audio252281$18(Audio252281 audio252281, AudioItem AudioItem) {
        this.this$0 = audio252281;
        this.val$item = AudioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This gives the same dialog as a fetch with no result.
        this.this$0.removeDialog(3);
        this.this$0.stopBlinkingTime();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
