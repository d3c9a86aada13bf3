/*
 * Immutable, serializable pair of the payment method and the gateway behind one payment, handed to
 * every PaymentCallback outcome.
 */
package com.minoto.paymentbase;

import java.io.Serializable;

public class PaymentMetaData implements Serializable {
    private final PaymentMethod paymentMethod;
    private final PaymentGateway paymentGateway;

    /**
     * Neither argument is checked, so either getter may return null.
     */
    public PaymentMetaData(final PaymentMethod paymentMethod, final PaymentGateway paymentGateway) {
        this.paymentMethod = paymentMethod;
        this.paymentGateway = paymentGateway;
    }

    public PaymentMethod getPaymentMethod() {
        return this.paymentMethod;
    }

    public PaymentGateway getPaymentGateway() {
        return this.paymentGateway;
    }
}
