/*
 * Names each payment gateway with two strings: the upper-case code sent to the web API and the
 * capitalised label used for BI reporting.
 */
package com.minoto.paymentbase;

import android.text.TextUtils;

public enum PaymentGateway {
    BRAINTREE("BRAINTREE", "Braintree"),
    STRIPE("STRIPE", "Stripe"),
    ALIPAY("ALIPAY", "Alipay"),
    WECHAT("WECHAT", "Wechat");

    private final String webApiValue;
    private final String biValue;

    PaymentGateway(final String webApiValue, final String biValue) {
        this.webApiValue = webApiValue;
        this.biValue = biValue;
    }

    public String getValueForWebApi() {
        return this.webApiValue;
    }

    public String getValueForBi() {
        return this.biValue;
    }

    /**
     * Reverse lookup over the web API codes: "STRIPE" gives STRIPE, while "stripe", an unknown
     * string or null yields null, since TextUtils.equals matches exactly and no gateway has a null
     * code.
     */
    public static PaymentGateway fromValueForWebApi(final String paymentGateway) {
        for (final PaymentGateway gateway : PaymentGateway.values()) {
            if (TextUtils.equals(gateway.webApiValue, paymentGateway)) {
                return gateway;
            }
        }

        return null;
    }
}
