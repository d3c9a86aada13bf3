/*
 * Receives the outcome of a payment as one of three calls: plain success, success with the order
 * and its projects, or an error with its cause, each given the method and gateway used.
 */
package com.minoto.paymentbase;

public interface PaymentCallback {
    void onPaid(PaymentMetaData paymentMetaData);

    void onPaidWithProjects(PaymentMetaData paymentMetaData, OrderProjects orderProjects);

    void onError(PaymentMetaData paymentMetaData, Throwable e);

    /**
     * A callback whose three methods do nothing, usable where a non-null listener is required but
     * no outcome needs handling.
     */
    PaymentCallback EMPTY_LISTENER = new PaymentCallback() {
        @Override
        public void onPaid(final PaymentMetaData paymentMetaData) {
        }

        @Override
        public void onPaidWithProjects(final PaymentMetaData paymentMetaData, final OrderProjects orderProjects) {
        }

        @Override
        public void onError(final PaymentMetaData paymentMetaData, final Throwable e) {
        }
    };
}
