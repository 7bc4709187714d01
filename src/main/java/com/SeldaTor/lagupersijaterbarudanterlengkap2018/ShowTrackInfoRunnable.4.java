package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class ShowTrackInfoRunnable implements Runnable {

    private final Audio252294 owner;
    private final AudioItem item;

	ShowTrackInfoRunnable(Audio252294 owner, AudioItem item) {
		super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.resetTrackInfo();
        // The dialog is created before the fields are set; showDialog comes last.
        owner.createTrackInfoDialog();

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.hideTrackInfoDescription();

        owner.infoLoaded = true;
        owner.showDialog(2);
    }
	
}
