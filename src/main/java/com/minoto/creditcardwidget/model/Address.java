/*
 * Address has no fields, so parcelling writes and reads nothing, and every Address is equal to
 * every other one.
 */
package com.minoto.creditcardwidget.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address inside a ShippingInformation. The payment session only parcels it.
 */
public class Address implements Parcelable {

    public Address() {
    }

    protected Address(Parcel in) {
    }

    @Override
    public boolean equals(Object o) {
        // Equality checks only the exact class, and hashCode does the same, so all Address
        // instances share one hash, while a subclass instance never equals a plain Address.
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

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
