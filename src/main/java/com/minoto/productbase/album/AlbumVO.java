package com.minoto.productbase.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.minoto.productbase.model.project.AlbumImageVO;

import java.util.ArrayList;

public class AlbumVO implements Parcelable {
    public String id;
    public String name;
    public String type;
    public ArrayList<AlbumImageVO> images;
    public int imageCount;
    public String notes;

    public AlbumVO(String name, String type) {
        this.name = name;
        this.type = type;

        images = new ArrayList<AlbumImageVO>();
    }

    private AlbumVO(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        notes = in.readString();
        imageCount = in.readInt();

        images = new ArrayList<AlbumImageVO>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(type);
        out.writeString(notes);
        out.writeInt(imageCount);
    }

    public static final Parcelable.Creator<AlbumVO> CREATOR = new Parcelable.Creator() {
        public AlbumVO readAlbum(Parcel in) {
            return new AlbumVO(in);
        }

        public AlbumVO[] newAlbumArray(int size) {
            return new AlbumVO[size];
        }

        @Override
        public Object[] newArray(int size) {
            return newAlbumArray(size);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return readAlbum(in);
        }
    };

    /**
     * Copies only the scalar fields and leaves this object's images list as it was.
     */
    public void copyFrom(AlbumVO album) {
        this.id = album.id;
        this.name = album.name;
        this.type = album.type;
        this.notes = album.notes;
        this.imageCount = album.imageCount;
    }
}
