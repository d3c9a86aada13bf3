/*
 * A shipping method with no state. Nothing is written to or read from the parcel, so CREATOR
 * always yields a fresh instance equal to the one written.
 */
package com.minoto.creditcardwidget.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The shipping method chosen in a payment session. The session only parcels and compares it.
 */
public class ShippingMethod implements Parcelable {

    public ShippingMethod() {
    }

    protected ShippingMethod(Parcel in) {
    }

    @Override
    public boolean equals(Object o) {
        // With no fields, any two instances of the same runtime class are equal, and a subclass
        // instance never equals a base one. hashCode hashes the class to match.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ShippingMethod> CREATOR = new Creator<ShippingMethod>() {
        @Override
        public ShippingMethod createFromParcel(Parcel in) {
            return new ShippingMethod(in);
        }

        @Override
        public ShippingMethod[] newArray(int size) {
            return new ShippingMethod[size];
        }
    };
}
