package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252277$16 implements StreamInfoTask.TrackCallback {
    final AudioItem item;
    final Audio252277 owner;

    Audio252277$16(Audio252277 this$0, AudioItem val$item) {
        this.owner = this$0;
        this.item = val$item;
    }

    @Override
    public final void onMetadata(TrackMetadata rtmpMediaItem) {
        this.owner.showTrackInfo(this.item, rtmpMediaItem);
    }

    @Override
    public final void onError(String message, int code) {
        // only codes -3 and -1 keep the message
        switch (code) {
            case -3:
                break;
            case -1:
                this.owner.lastHtmlUrl = message;
                return;
            default:
                return;
        }
        this.owner.lastHtmlUrl = message;
    }
}
