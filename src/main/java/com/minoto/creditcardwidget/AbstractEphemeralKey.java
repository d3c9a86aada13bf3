package com.minoto.creditcardwidget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A short-lived key parcelled between screens. Subclasses add only their CREATOR.
 */
abstract class AbstractEphemeralKey implements Parcelable {

    protected String secret;

    protected AbstractEphemeralKey(Parcel in) {
        secret = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
    }
}
