/*
 * Holds one order as the server describes it: its line items, status, shipping address, tracking
 * and money totals, plus small predicates over them. NativeOrder, Status and Project are
 * Serializable so an order can be passed around as one object, and each pins its serialVersionUID.
 * The is-methods compare the numeric status code with the constants in Status, so exactly one of
 * them is true when the code is 1 to 6 and none is true otherwise.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;

import java.io.Serializable;
import java.util.List;

public class NativeOrder implements Serializable {

    private static final long serialVersionUID = 1652307383365625324L;
    public static final String PROJECT_SOURCE_REORDER = "appReorder";
    public List<Project> orderSkuDtoList;
    public Status status;
    public UserAddress.Address shippingAddress;
    public TrackingInfo trackingInfo;
    public String orderNumber;
    public boolean orderCanCancel;
    public double total;
    public double tax;
    public double shippingCost;
    public double creditsDiscount;
    public double couponDiscount;
    public String shippingMethod;
    public String paymentMethod;
    public String invoiceUrl;
    public long createDate;
    public long cancelDate;
    public double itemTotal;

    /**
     * Every status check reads status.status, so status must be non-null before any of them is
     * called.
     */
    public boolean isReceived() {
        return status.status == Status.STATUS_RECEIVED;
    }

    public boolean isShipped() {
        return status.status == Status.STATUS_SHIPPED;
    }

    public boolean isInProduction() {
        return status.status == Status.STATUS_PRODUCTION;
    }

    public boolean isCancelled() {
        return status.status == Status.STATUS_CANCELLED;
    }

    public boolean isUnpaid() {
        return status.status == Status.STATUS_UNPAID;
    }

    public boolean isCompleted() {
        return status.status == Status.STATUS_COMPLETED;
    }

    /**
     * A null or empty method becomes "", and the rest is trimmed and compared ignoring case, so "
     * standard " counts while "Standard Plus" does not.
     */
    public boolean isShippingMethodStandard(){
        String method = TextUtils.isEmpty(shippingMethod) ? "" : shippingMethod;
        return method.trim().equalsIgnoreCase("Standard");
    }

    public static class TrackingInfo implements IJsonObject {
        public String expressCompany;
        public String trackingNo;
        public String url;
        public long deliveryEstimateStartDate;
        public long deliveryEstimateEndDate;
    }

    public static class Status implements Serializable {

        private static final long serialVersionUID = -6997682534900089927L;
        public static final int STATUS_RECEIVED = 1;
        public static final int STATUS_PRODUCTION = 2;
        public static final int STATUS_SHIPPED = 3;
        public static final int STATUS_CANCELLED = 4;
        public static final int STATUS_UNPAID = 5;
        public static final int STATUS_COMPLETED = 6;
        /**
         * Compared against the six STATUS_ constants above by the predicates on NativeOrder;
         * statusName is not consulted by them.
         */
        public int status;
        public String statusName;
    }

    public static class Project implements Serializable {

        private static final long serialVersionUID = 3892330672259479849L;
        public String skuName;
        public String skuCode;
        public int qty;
        public double itemPrice;
        public String coverImageUrl;
        public String projectId;
        public String productName;
        public String boxColor;
        /**
         * 1 marks a hard-offline SKU and 2 a virtual one; any other value makes both checks false.
         */
        public int reorderType;

        public boolean skuHardOffLine() {
            return reorderType == 1;
        }

        public boolean virtual() {
            return reorderType == 2;
        }
    }


}
