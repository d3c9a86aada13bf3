package com.minoto.creditcardwidget.model;

/**
 * The card that CardInputWidget.getCard returns: a checked number, expiry and security code.
 */
public class CardDetails extends CardBrandPatterns {

    public CardDetails(String number, Integer expMonth, Integer expYear, String cvc) {
        super(number, expMonth, expYear, cvc);
    }

    public String getCvc() {
        return getCvv();
    }
}
