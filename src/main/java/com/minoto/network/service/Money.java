/*
 * A serializable money value holding the amount, the symbol, the currency and a preformatted
 * value-and-symbol string, shared by the cart services.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import java.io.Serializable;

public class Money implements IJsonObject, Serializable {
    private static final long serialVersionUID = 8662203354370722455L;

    public double amount;
    public String symbol;
    /**
     * This currency field is a string, unlike GetShoppingCartForCheckOut, which also accepts
     * currency as an object holding currencyCode.
     */
    public String currency;
    public String moneyValueAndSymbol;
}
