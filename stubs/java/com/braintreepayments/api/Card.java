// Stand-in for the Braintree Android SDK's Card (card 4.x), not served here: the card details that
// CardPaymentHandler hands to CardClient.tokenize.
package com.braintreepayments.api;

public class Card {

    private String number;
    private String cvv;
    private String expirationDate;

    public Card() {
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /** "MM/yyyy" in this tree. */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
