/*
 * One track of a playlist: its uri, its texts and where it comes from. Two items count as the same
 * when their uris are equal, and an item travels between screens and the service as a Parcelable.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. An asset's uri is a path under the playlist's folder; other uris are
 * file paths or web urls.
 */
public class AudioItem implements Parcelable {

    // Where a track comes from
    public enum TrackType {
        ASSET, FILE, STREAM;

        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    /**
     * Its uri is null, so isSameAs never matches it, not even against itself. Only areSame(EMPTY,
     * EMPTY) is true, through the reference check.
     */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", TrackType.FILE);

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String year;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    // Placeholder for "no current item": it matches no real track.
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // Two nulls count as the same through ==. A null a with a non-null b is false.
        return (a == b) || ((a != null) && a.isSameAs(b));
    }

    public boolean isSameAs(AudioItem other) {
        // A null uri matches nothing, not even another null uri.
        return (other != null) && (uri != null) && uri.equals(other.uri);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isCacheable() {
        // Only FILE items with a web url can be cached. A STREAM url is remote but never
        // cacheable.
        return type == TrackType.FILE && isRemote();
    }

    // A web url worth sharing
    public boolean isRemote() {
        return !isAsset() && (uri != null) && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        // The type is written by name, so it must be set before the item is parcelled.
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them. The first three go to the
            // constructor, and the type is set last from its name.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
