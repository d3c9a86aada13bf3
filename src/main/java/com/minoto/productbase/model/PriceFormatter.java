/*
 * Formats prices for the user's currency. The constructor reads the currency symbol, code, country
 * and fraction digits from the stored user info JSON, or from the product locale when none is
 * stored. It then builds one DecimalFormat with a fixed number of fraction digits and either
 * German or dot-decimal separators. The format methods place the sign, symbol and code around that
 * number, and parseNumber undoes the separators.
 */
package com.minoto.productbase.model;

import android.text.BidiFormatter;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.service.GetAppUserInfo;
import com.minoto.productbase.ProductBase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PriceFormatter {
    private String countryCode;
    private String currencyCode;
    private String currencySymbol;
    private DecimalFormat decimalFormat;
    private int fractionDigits;

    public static PriceFormatter newInstance() {
        return new PriceFormatter();
    }

    public PriceFormatter() {
        // Stored user info takes priority over the locale; an empty or null string falls back to
        // the locale.
        String userInfoJson = Prefs.CommonPrefs.getUserInfoJson(AppContext.getApplication());
        if (!TextUtils.isEmpty(userInfoJson)) {
            GetAppUserInfo.UserData user = JsonMapper.fromJson(userInfoJson, GetAppUserInfo.UserData.class);
            this.currencySymbol = user.currencySymbol;
            this.currencyCode = user.currencyCode;
            this.countryCode = user.countryCode;
            this.fractionDigits = user.currencyFractionDigits;
        } else {
            Locale locale = ProductBase.getInstance().getLocale();
            countryCode = locale.getCountry();
            // The locale's currency formatter supplies code, symbol and digit count; e.g. a
            // currency with two minor digits gives fractionDigits 2.
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            Currency currency = format.getCurrency();
            currencyCode = currency.getCurrencyCode();
            currencySymbol = currency.getSymbol();
            fractionDigits = format.getMinimumFractionDigits();
        }
        decimalFormat = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Country DE uses comma decimals and dot grouping, so 1234.5 with 2 digits becomes
        // 1.234,50; any other country gives 1,234.50.
        if ("DE".equalsIgnoreCase(this.countryCode)) {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        } else {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        decimalFormat.setDecimalFormatSymbols(symbols);
        // Equal minimum and maximum pad and round every number to exactly fractionDigits digits.
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        decimalFormat.setMaximumFractionDigits(fractionDigits);
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String formatPrice(double p) {
        // The sign is split off and the absolute value formatted, so the minus leads the whole
        // string: -5 gives -$5.00 USD, or in DE -5,00€ EUR.
        String prefix = p < 0.0d ? "-" : "";
        if ("DE".equalsIgnoreCase(this.countryCode)) {
            return prefix + formatNumber(Math.abs(p)) + this.currencySymbol + " " + this.currencyCode;
        }
        // Symbol and number are bidi-wrapped together so they keep their order inside
        // right-to-left text.
        return prefix + BidiFormatter.getInstance(false).unicodeWrap(this.currencySymbol + formatNumber(Math.abs(p))) + " " + this.currencyCode;
    }

    /**
     * Wraps arbitrary text for bidi and appends a space and the currency code, e.g. Free gives
     * Free USD.
     */
    public String formatText(String v) {
        StringBuilder sb = new StringBuilder();
        sb.append(BidiFormatter.getInstance(false).unicodeWrap(v));
        sb.append(" ");
        sb.append(this.currencyCode);
        return sb.toString();
    }

    /**
     * Like formatPrice but with no currency code; DE puts the symbol right after the number.
     */
    public String formatPriceNoSpace(double p) {
        String prefix = p < 0.0d ? "-" : "";
        if ("DE".equalsIgnoreCase(this.countryCode)) {
            return prefix + formatNumber(Math.abs(p)) + this.currencySymbol;
        }
        return prefix + this.currencySymbol + formatNumber(Math.abs(p));
    }

    /**
     * Uses the shared separators and fraction digits and keeps the sign, which is why the price
     * methods pass absolute values.
     */
    public String formatNumber(double p) {
        return normalizeDigits(this.decimalFormat.format(p));
    }

    /**
     * Uses the named currency's default fraction digits (e.g. 0 for JPY, so 1234.5 rounds to a
     * whole number) but default-locale separators, not the DE or dot rules. An empty or null code
     * throws NullPointerException, and Currency.getInstance throws IllegalArgumentException for an
     * unknown code.
     */
    public String formatPriceWithCode(double p, String currencyCodePar) {
        if (!TextUtils.isEmpty(currencyCodePar)) {
            Currency currency = Currency.getInstance(currencyCodePar);
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            formatter.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            return normalizeDigits(formatter.format(p));
        }
        throw new NullPointerException("The currency code can not be empty!");
    }

    /**
     * Turns a number formatted by this instance back into dot-decimal text, and empty or null
     * input gives 0.00. Grouping is removed before the decimal swap: in DE, 1.234,50 loses its
     * dots first and then its comma becomes a dot, giving 1234.50. With the steps reversed, the
     * new dot would be stripped along with the grouping dots.
     */
    public String parseNumber(String v) {
        if (TextUtils.isEmpty(v)) {
            return "0.00";
        }
        DecimalFormatSymbols symbols = this.decimalFormat.getDecimalFormatSymbols();
        char decimalSeparator = symbols.getDecimalSeparator();
        return v.replace("" + symbols.getGroupingSeparator(), "").replace("" + decimalSeparator, ".");
    }

    private String normalizeDigits(String original) {
        return original;
    }
}
