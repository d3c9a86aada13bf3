/*
 * Parcelable bundle of item lists, shipping information and two shipping flags for a payment
 * session. Its only constructor reads a Parcel, so instances arrive through CREATOR. The read
 * order there must stay the same as the write order in writeToParcel, and equals and hashCode use
 * all five fields.
 */
package com.minoto.creditcardwidget;

import android.os.Parcel;
import android.os.Parcelable;

import com.minoto.creditcardwidget.model.Address;
import com.minoto.creditcardwidget.model.ShippingInformation;

import java.util.ArrayList;
import java.util.List;

public class PaymentSessionConfig implements Parcelable {
    /**
     * Initialised at declaration because the Parcel constructor fills this existing list with
     * readList, which appends rather than replacing the list.
     */
    private List<String> itemList = new ArrayList();
    private List<String> itemTypes;
    private ShippingInformation shippingInformation;
    private boolean shippingInfoRequired;
    private boolean shippingMethodRequired;

    public List<String> getItemList() {
        return this.itemList;
    }

    public List<String> getItemTypes() {
        return this.itemTypes;
    }

    public ShippingInformation getShippingInformation() {
        return this.shippingInformation;
    }

    public boolean isShippingInfoRequired() {
        return this.shippingInfoRequired;
    }

    public boolean isShippingMethodRequired() {
        return this.shippingMethodRequired;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            PaymentSessionConfig that = (PaymentSessionConfig)o;
            if (this.isShippingInfoRequired() != that.isShippingInfoRequired()) {
                return false;
            } else if (this.isShippingMethodRequired() != that.isShippingMethodRequired()) {
                return false;
            } else if (!this.getItemList().equals(that.getItemList())) {
                return false;
            } else if (!this.getItemTypes().equals(that.getItemTypes())) {
                return false;
            } else {
                return this.getShippingInformation().equals(that.getShippingInformation());
            }
        } else {
            return false;
        }
    }

    /**
     * Combines the fields with the usual multiplier of 31 in the same order that equals checks
     * them, so equal configs give equal hashes.
     */
    public int hashCode() {
        int result = this.getItemList().hashCode();
        result = 31 * result + this.getItemTypes().hashCode();
        result = 31 * result + this.shippingInformation.hashCode();
        result = 31 * result + (this.isShippingInfoRequired() ? 1 : 0);
        result = 31 * result + (this.isShippingMethodRequired() ? 1 : 0);
        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order is the wire format: item list, item types, shipping information, then the two
     * flags as 1 or 0. The constructor reads them back in the same sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.itemList);
        dest.writeList(this.itemTypes);
        dest.writeParcelable(this.shippingInformation, flags);
        dest.writeInt(this.shippingInfoRequired ? 1 : 0);
        dest.writeInt(this.shippingMethodRequired ? 1 : 0);
    }

    public static final Creator<PaymentSessionConfig> CREATOR = new Creator<PaymentSessionConfig>() {
        public PaymentSessionConfig createFromParcel(Parcel in) {
            return new PaymentSessionConfig(in);
        }

        public PaymentSessionConfig[] newArray(int size) {
            return new PaymentSessionConfig[size];
        }
    };

    private PaymentSessionConfig(Parcel in) {
        in.readList(this.itemList, String.class.getClassLoader());
        this.itemTypes = new ArrayList();
        in.readList(this.itemTypes, String.class.getClassLoader());
        this.shippingInformation = (ShippingInformation)in.readParcelable(Address.class.getClassLoader());
        // A flag comes back true only for exactly 1, matching the 1 or 0 written by writeToParcel.
        this.shippingInfoRequired = in.readInt() == 1;
        this.shippingMethodRequired = in.readInt() == 1;
    }
}
