package com.minoto.productbase.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a third-party (Facebook) sign-in returned, handed as an intent extra to the screen that
 * completes the sign-in ("just one more step"): the account's email.
 */
public class ASThirdPartyLoginInfo implements Parcelable {
    public String email;

    public ASThirdPartyLoginInfo() {
    }

    private ASThirdPartyLoginInfo(Parcel in) {
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }

    public static final Parcelable.Creator<ASThirdPartyLoginInfo> CREATOR = new Parcelable.Creator<ASThirdPartyLoginInfo>() {
        @Override
        public ASThirdPartyLoginInfo createFromParcel(Parcel source) {
            return new ASThirdPartyLoginInfo(source);
        }

        @Override
        public ASThirdPartyLoginInfo[] newArray(int size) {
            return new ASThirdPartyLoginInfo[size];
        }
    };
}
