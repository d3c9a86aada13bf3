/*
 * Kinds of payment a user can choose, kept apart from the gateway that processes them.
 */
package com.minoto.paymentbase;

public enum PaymentMethod {
    PAY_PAL,
    CREDIT_CARD,
    ALIPAY,
    WECHAT;
}
