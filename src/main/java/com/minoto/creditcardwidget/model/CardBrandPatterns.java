package com.minoto.creditcardwidget.model;

import com.stripe.creditcardwidget.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A card as typed into the card widget, and the brand data for card numbers: the number prefixes
 * of each brand and the logo of each brand name.
 */
public class CardBrandPatterns {

    // Number prefixes (IIN ranges) of each brand. Some overlap, for example Discover's 622126-622925
    // inside UnionPay's 62, so CardValidator's check order decides.
    public static final Pattern MAESTRO = Pattern.compile("50(18|20|38)|5893|6304|6759|676[1-3]");
    public static final Pattern AMEX = Pattern.compile("3[47]");
    public static final Pattern DISCOVER = Pattern.compile("6011|64[4-9]|65|622(12[6-9]|1[3-9]\\d|[2-8]\\d\\d|9[01]\\d|92[0-5])");
    public static final Pattern JCB = Pattern.compile("35(2[89]|[3-8]\\d)");
    public static final Pattern DINERS = Pattern.compile("30[0-59]|3[689]");
    public static final Pattern VISA = Pattern.compile("4");
    public static final Pattern MASTERCARD = Pattern.compile("5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720");
    public static final Pattern UNIONPAY = Pattern.compile("62");

    /**
     * Logo drawable of each brand name, as CardValidator names brands and the saved cards list
     * reports them.
     */
    public static final Map<String, Integer> logoResources = new HashMap<>();

    static {
        logoResources.put("Visa", R.drawable.ic_card_visa);
        logoResources.put("MasterCard", R.drawable.ic_card_mastercard);
        logoResources.put("American Express", R.drawable.ic_card_amex);
        logoResources.put("Discover", R.drawable.ic_card_discover);
        logoResources.put("JCB", R.drawable.ic_card_jcb);
        logoResources.put("Diners Club", R.drawable.ic_card_diners);
        logoResources.put("UnionPay", R.drawable.ic_card_unionpay);
        logoResources.put("Maestro", R.drawable.ic_card_maestro);
        logoResources.put("Unknown", R.drawable.ic_card_unknown);
    }

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public CardBrandPatterns(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    /** The four-digit year. */
    public Integer getExpYear() {
        return expYear;
    }

    public String getCvv() {
        return cvc;
    }
}
