/*
 * Callback run when a track info lookup for one item finishes: it clears the owner's pending task
 * and item, fills the track fields from the item and the optional result, and opens dialog 2.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

final class Audio252294TrackInfoLoadedCallback implements TrackInfoCallback {

    private final Audio252294 owner;
	private final AudioItem item;

	Audio252294TrackInfoLoadedCallback(Audio252294 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
	public final void onTrackInfo(TrackInfo foot) {
		// Both pending references are cleared first, so the owner no longer holds this finished
		// lookup.
		owner.metadataTask = null;
		owner.trackInfoItem = null;
		// Dialog 3 is removed before the fields are reset and refilled.
		owner.removeDialog(3);

        owner.stopBlink();
		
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
		
		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
	
}
