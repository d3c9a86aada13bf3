/*
 * Sends checkout and subscription events to analytics. Every event carries the current time in
 * milliseconds as its first value. Numbers and booleans are turned into strings, and a gateway is
 * reported through `getValueForBi()`.
 */
package com.minoto.photobooks.order.checkout;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.paymentbase.PaymentGateway;

public class PaymentAnalytics {


    /**
     * Values for this event are the timestamp and the amount. For example, an amount of 12.5 is
     * sent as "12.5".
     */
    public static void trackPayPalClick(double amount) {
        Analytics.logEvent("US_ZNO_CheckOut_Click_PayWithPayPal", System.currentTimeMillis() + "", amount + "");
    }

    public static void trackCreditCardClick(double amount) {
        Analytics.logEvent("US_ZNO_CheckOut_Click_PayWithCreditCard", System.currentTimeMillis() + "", amount + "");
    }

    /**
     * The gateway must be non-null, because its BI value is read here.
     */
    public static void trackPaymentView(double totalCost, PaymentGateway paymentGateway) {
        Analytics.logEvent("US_ZNO_PayAndPlaceOrder_UserView", System.currentTimeMillis() + "", totalCost +"", paymentGateway.getValueForBi());
    }

    /**
     * The two flags are sent as "true" or "false" after the amount and the gateway.
     */
    public static void trackPlaceOrderClick(double totalAmount, PaymentGateway paymentProvider, boolean vatIncluded, boolean shippingFree) {
        Analytics.logEvent("US_ZNO_PayAndPlaceOrder_Click_PlaceOrder", System.currentTimeMillis() + "", totalAmount + "", paymentProvider.getValueForBi(), vatIncluded + "", shippingFree + "");
    }

    /**
     * The error code and message are passed through unchanged. `PaymentResultHandler` sends empty
     * strings for both on success.
     */
    public static void trackPayPalResponse(double amount, PaymentGateway paymentGateway, boolean success, String errorCode, String errorMessage) {
        Analytics.logEvent("US_ZNO_PayPal_Response", System.currentTimeMillis() + "", amount +"", paymentGateway.getValueForBi(), success + "", errorCode, errorMessage);
    }

    /**
     * This has the same values as the PayPal response, under its own event name.
     */
    public static void trackCreditCardResponse(double amount, PaymentGateway paymentGateway, boolean success, String errorCode, String errorMessage) {
        Analytics.logEvent("US_ZNO_PayAndPlaceOrder_Response", System.currentTimeMillis() + "", amount +"", paymentGateway.getValueForBi(), success + "", errorCode, errorMessage);
    }

    /**
     * Subscription events carry no amount. The service string follows the gateway value.
     */
    public static void trackSubscribeView(PaymentGateway paymentGateway, String service) {
        Analytics.logEvent("US_ZNO_Subscribe_PayAndPlaceOrder_UserView", System.currentTimeMillis() + "", paymentGateway.getValueForBi(), service);
    }

    public static void trackSubscribeClick(PaymentGateway paymentGateway, String service, boolean vatIncluded) {
        Analytics.logEvent("US_ZNO_Subscribe_PayAndPlaceOrder_Click_SubscribeNow", System.currentTimeMillis() + "", paymentGateway.getValueForBi(), service, vatIncluded+"");
    }

    /**
     * The success flag is followed by the error code and message, which are passed unchanged.
     */
    public static void trackSubscribeResponse(PaymentGateway paymentGateway, boolean success, String errorCode, String errorMessage) {
        Analytics.logEvent("US_ZNO_Subscribe_PayAndPlaceOrder_Response", System.currentTimeMillis() + "", paymentGateway.getValueForBi(), success+"", errorCode, errorMessage);
    }
}
