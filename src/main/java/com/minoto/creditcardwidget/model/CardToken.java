package com.minoto.creditcardwidget.model;

/**
 * The one-time token the card service gives for a card; the charge request carries it instead of
 * the card number.
 */
public class CardToken {

    private final String token;

    public CardToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
