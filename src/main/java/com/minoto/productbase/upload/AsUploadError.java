/*
 * Parcelable holder for an upload's error code and message. The values are filled through the
 * setters and carried between components in a Parcel.
 */
package com.minoto.productbase.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error code and message of a failed upload.
 */
public class AsUploadError implements Parcelable
{
    private int errorCode;
    private String errorMessage;

    public AsUploadError()
    {

    }

    /**
     * Only for re-construct
     * @param in the parcel to read from
     */
    private AsUploadError(Parcel in)
    {
        // Fields are read in the same order writeToParcel writes them, the int first and then the
        // string. Changing one side without the other would misalign the values.
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);
    }


    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel. newArray only
     * allocates the array, so its elements start as null.
     */
    public static final Parcelable.Creator<AsUploadError> CREATOR = new Parcelable.Creator<AsUploadError>()
    {
        @Override
        public AsUploadError createFromParcel(Parcel source)
        {
            return new AsUploadError(source);
        }


        @Override
        public AsUploadError[] newArray(int size)
        {
            return new AsUploadError[size];
        }
    };


    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }


    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
