/*
 * Issuing-card variant of the ephemeral key with no state of its own; its CREATOR rebuilds it from
 * a Parcel via the superclass constructor, the only way to create one.
 */
package com.minoto.creditcardwidget;

import android.os.Parcel;
import android.os.Parcelable;

class IssuingCardEphemeralKey extends AbstractEphemeralKey {

    public static final Parcelable.Creator<IssuingCardEphemeralKey> CREATOR
            = new Parcelable.Creator<IssuingCardEphemeralKey>() {
        @Override
        public IssuingCardEphemeralKey createFromParcel(Parcel in) {
            return new IssuingCardEphemeralKey(in);
        }

        @Override
        public IssuingCardEphemeralKey[] newArray(int size) {
            return new IssuingCardEphemeralKey[size];
        }
    };


    /**
     * Every field is read by AbstractEphemeralKey, so the parcel layout is entirely the
     * superclass's.
     */
    private IssuingCardEphemeralKey(Parcel in) {
        super(in);
    }
}
