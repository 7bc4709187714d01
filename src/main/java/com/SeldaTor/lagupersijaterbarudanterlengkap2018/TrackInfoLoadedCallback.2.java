package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

    private final Audio252294 owner;
	private final AudioItem item;

	TrackInfoLoadedCallback(Audio252294 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
	public final void onTrackInfo(TrackInfo foot) {
		// Dialog 3 is removed before the fields are reset and refilled.
		owner.removeDialog(3);

        owner.resetTrackInfo();
		
		owner.trackInfoTitle = item.title;
		
		if (foot != null) {
			owner.trackInfoArtist = foot.artist;
			owner.trackInfoAlbum = foot.album;
			owner.trackInfoYear = foot.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		owner.hideTrackInfoDescription();

		owner.infoLoaded = true;
		// Created after the fields are filled, then shown.
		owner.createTrackInfoDialog();
		owner.showDialog(2);
	}
	
}
