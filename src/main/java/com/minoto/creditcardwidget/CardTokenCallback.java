package com.minoto.creditcardwidget;

import com.minoto.creditcardwidget.model.CardToken;

/**
 * The answer of CardTokenRequester: a token for the card, or why there is none.
 */
public interface CardTokenCallback {
    void onError(Exception e);

    void onSuccess(CardToken cardToken);
}
