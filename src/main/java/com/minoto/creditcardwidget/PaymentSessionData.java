/*
 * Mutable, parcelable snapshot of a payment session: cart and shipping totals, payment method and
 * state, shipping information and shipping method, plus a shipping validity flag. New instances
 * start with zero totals, "NO_PAYMENT" and "incomplete". equals and hashCode cover all seven
 * fields and treat the two shipping objects as optional. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.minoto.creditcardwidget;

import android.os.Parcel;
import android.os.Parcelable;

import com.minoto.creditcardwidget.model.ShippingInformation;
import com.minoto.creditcardwidget.model.ShippingMethod;

public class PaymentSessionData implements Parcelable {
    private long cartTotal;
    private boolean shippingInfoValid;
    private String paymentMethod;
    private String paymentState;
    private ShippingInformation shippingInformation;
    private ShippingMethod shippingMethod;
    private long shippingTotal;

    public PaymentSessionData() {
        this.cartTotal = 0L;

        this.paymentMethod = "NO_PAYMENT";
        this.shippingTotal = 0L;
        this.paymentState = "incomplete";
    }

    public void setShippingInformation(ShippingInformation shippingInformation) {
        this.shippingInformation = shippingInformation;
    }

    public void setShippingMethod(ShippingMethod shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            PaymentSessionData that = (PaymentSessionData)o;
            // Primitive fields are compared first. The two strings are compared with equals on
            // this side, so they must be non-null here. The shipping objects may be null on either
            // side and match only when both are null.
            if (this.cartTotal != that.cartTotal) {
                return false;
            } else if (this.shippingInfoValid != that.shippingInfoValid) {
                return false;
            } else if (this.shippingTotal != that.shippingTotal) {
                return false;
            } else if (!this.paymentMethod.equals(that.paymentMethod)) {
                return false;
            } else if (!this.paymentState.equals(that.paymentState)) {
                return false;
            } else {
                if (this.shippingInformation != null) {
                    if (!this.shippingInformation.equals(that.shippingInformation)) {
                        return false;
                    }
                } else if (that.shippingInformation != null) {
                    return false;
                }

                if (this.shippingMethod != null) {
                    return this.shippingMethod.equals(that.shippingMethod);
                } else {
                    return that.shippingMethod == null;
                }
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // >>> binds tighter than ^, so this folds the high 32 bits onto the low ones. A cartTotal
        // of 4294967297, which is 2^32 + 1, gives 0x100000001 ^ 1 = 0x100000000, and the int cast
        // makes that 0.
        int result = (int)(this.cartTotal ^ this.cartTotal >>> 32);
        result = 31 * result + (this.shippingInfoValid ? 1 : 0);
        result = 31 * result + this.paymentMethod.hashCode();
        result = 31 * result + (int)(this.shippingTotal ^ this.shippingTotal >>> 32);
        result = 31 * result + this.paymentState.hashCode();
        // A null shipping object contributes 0, in line with equals treating two nulls as equal.
        result = 31 * result + (this.shippingInformation != null ? this.shippingInformation.hashCode() : 0);
        result = 31 * result + (this.shippingMethod != null ? this.shippingMethod.hashCode() : 0);
        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The wire order is cart total, validity flag, state, method, shipping information, shipping
     * method, then shipping total. State is written before method, and the constructor reads them
     * in that same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cartTotal);
        dest.writeInt(this.shippingInfoValid ? 1 : 0);
        dest.writeString(this.paymentState);
        dest.writeString(this.paymentMethod);
        dest.writeParcelable(this.shippingInformation, flags);
        dest.writeParcelable(this.shippingMethod, flags);
        dest.writeLong(this.shippingTotal);
    }

    public static final Creator<PaymentSessionData> CREATOR = new Creator<PaymentSessionData>() {
        public PaymentSessionData createFromParcel(Parcel in) {
            return new PaymentSessionData(in);
        }

        public PaymentSessionData[] newArray(int size) {
            return new PaymentSessionData[size];
        }
    };

    /**
     * Defaults are assigned first, and each one is then overwritten by the value read from the
     * parcel.
     */
    private PaymentSessionData(Parcel in) {
        this.cartTotal = 0L;
        this.paymentMethod = "NO_PAYMENT";
        this.shippingTotal = 0L;
        this.paymentState = "incomplete";
        this.cartTotal = in.readLong();
        this.shippingInfoValid = in.readInt() == 1;
        // The state string is passed through PaymentStateParser rather than stored exactly as
        // read.
        this.paymentState = PaymentStateParser.parse(in.readString());
        this.paymentMethod = in.readString();
        this.shippingInformation = (ShippingInformation)in.readParcelable(ShippingInformation.class.getClassLoader());
        this.shippingMethod = (ShippingMethod)in.readParcelable(ShippingMethod.class.getClassLoader());
        this.shippingTotal = in.readLong();
    }
}
