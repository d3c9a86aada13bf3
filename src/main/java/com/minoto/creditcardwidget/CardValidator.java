/*
 * Classifies card numbers by brand and checks them with the Luhn checksum plus a brand-specific
 * length. isValid normalises once, then runs both checks on the normalised digits. Brand detection
 * tests CardBrandPatterns in a fixed order and the first match wins.
 */
package com.minoto.creditcardwidget;

import com.minoto.creditcardwidget.model.CardBrandPatterns;

public class CardValidator {

  public static String getBrand(String number) {
    return detectBrand(number, true);
  }

  public static boolean isValid(String number) {
    String normalizedNumber = CardNumberUtils.normalize(number);

    return passesLuhnCheck(normalizedNumber) && hasValidLength(normalizedNumber);
  }


  static boolean passesLuhnCheck(String number) {
    if (number == null) {
      return false;
    }
    int sum = 0;

    // Starts true and is flipped before use, so the rightmost digit is kept and every second digit
    // to its left is doubled. For "79927398713" the kept digits sum to 42. The doubled ones give
    // 2, 7, 6, 4 and 9, after 9 is subtracted from 16 and 18, and sum to 28. The total of 70
    // passes.
    boolean alternate = true;

    for (int i = number.length() - 1; i >= 0; i--) {
      char c = number.charAt(i);
      // Any non-digit left after normalising, such as a space or dash, fails the check.
      if (!Character.isDigit(c)) {
        return false;
      }

      int digit = Character.getNumericValue(c);

      alternate = !alternate;
      if (alternate) {
        digit *= 2;
      }

      if (digit > 9) {
        digit -= 9;
      }

      sum += digit;
    }

    return sum % 10 == 0;
  }

  static boolean hasValidLength(String number) {
    return number != null && hasLengthForBrand(number, detectBrand(number, false));
  }

  /**
   * American Express needs 15 digits and Diners Club 14. Every other known brand, Maestro
   * included, needs 16, and "Unknown" never has a valid length.
   */
  static boolean hasLengthForBrand(String number, String brand) {
    if (number == null || "Unknown".equals(brand)) {
      return false;
    }

    int length = number.length();

    switch (brand) {
      case "American Express":
        return length == 15;

      case "Diners Club":
        return length == 14;

      default:
        return length == 16;
    }
  }

  private static String detectBrand(String number, boolean normalize) {
    if (CardNumberUtils.isBlank(number)) {
      return "Unknown";
    }
    if (normalize) {
      number = CardNumberUtils.normalize(number);
    }

    // Order matters when a number fits several patterns: Maestro is tested first and UnionPay
    // last.
    if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.MAESTRO)) {
      return "Maestro";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.AMEX)) {
      return "American Express";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.DISCOVER)) {
      return "Discover";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.JCB)) {
      return "JCB";
    }
    else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.DINERS)) {
      return "Diners Club";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.VISA)) {
      return "Visa";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.MASTERCARD)) {
      return "MasterCard";
    } else if (CardNumberUtils.matchesBrand(number, CardBrandPatterns.UNIONPAY)) {
      return "UnionPay";
    } else {
      return "Unknown";
    }
  }
}
