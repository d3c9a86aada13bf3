/*
 * Customer variant of the ephemeral key, rebuilt from a Parcel through the shared superclass
 * constructor and exposing the inherited secret field to the package.
 */
package com.minoto.creditcardwidget;

import android.os.Parcel;
import android.os.Parcelable;

class CustomerEphemeralKey extends AbstractEphemeralKey {

    /**
     * Android looks up this static CREATOR to unparcel the type, and the private constructor
     * leaves it as the only way to create instances.
     */
    public static final Parcelable.Creator<CustomerEphemeralKey> CREATOR
            = new Parcelable.Creator<CustomerEphemeralKey>() {
        @Override
        public CustomerEphemeralKey createFromParcel(Parcel in) {
            return new CustomerEphemeralKey(in);
        }

        @Override
        public CustomerEphemeralKey[] newArray(int size) {
            return new CustomerEphemeralKey[size];
        }
    };


    private CustomerEphemeralKey(Parcel in) {
        super(in);
    }

    String getSecret() {
        return secret;
    }
}
