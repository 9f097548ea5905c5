/*
 * Carries a picked picture between screens as a Parcelable. Only the local path can change after
 * creation; AlbumUtils sets it once the picture is compressed.
 */
package com.solrilio.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked picture: its server id (0 until uploaded), file name, compressed local copy and path in
 * the album.
 */
public class AlbumSelectInfo implements Parcelable {
    private int id;
    private String name;
    private String localPath;
    private String albumPath;

    public AlbumSelectInfo(int id, String name, String localPath, String albumPath) {
        this.id = id;
        this.name = name;
        this.localPath = localPath;
        this.albumPath = albumPath;
    }

    protected AlbumSelectInfo(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: id, name, local path, then
        // album path. Both methods must change together.
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getLocalPath() { return localPath; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public String getAlbumPath() { return albumPath; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(localPath);
        dest.writeString(albumPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a parcel through the protected constructor; newArray gives an empty
     * array of the requested size.
     */
    public static final Creator<AlbumSelectInfo> CREATOR = new Creator<AlbumSelectInfo>() {
        @Override
        public AlbumSelectInfo createFromParcel(Parcel in) {
            return new AlbumSelectInfo(in);
        }

        @Override
        public AlbumSelectInfo[] newArray(int size) {
            return new AlbumSelectInfo[size];
        }
    };
}
