/*
 * Wraps one Address so a payment session can pass it through a Parcel and compare two instances.
 * The address is written as a nested Parcelable and read back through CREATOR. Equality and
 * hashing both depend only on that address.
 */
package com.minoto.creditcardwidget.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a payment session ships to. The session parcels it and compares it.
 */
public class ShippingInformation implements Parcelable {

    private Address address;

    public ShippingInformation(Address address) {
        this.address = address;
    }

    protected ShippingInformation(Parcel in) {
        // Address's class loader lets the parcel rebuild the nested object. This read must mirror
        // the single writeParcelable in writeToParcel.
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ShippingInformation that = (ShippingInformation) o;
        // Two instances with null addresses are equal, and a null address never equals a non-null
        // one.
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
    }

    public static final Creator<ShippingInformation> CREATOR = new Creator<ShippingInformation>() {
        @Override
        public ShippingInformation createFromParcel(Parcel in) {
            return new ShippingInformation(in);
        }

        @Override
        public ShippingInformation[] newArray(int size) {
            return new ShippingInformation[size];
        }
    };
}
