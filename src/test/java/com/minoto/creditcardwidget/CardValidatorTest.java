/*
 * Exercises the static CardValidator.getBrand and isValid on sample numbers. getBrand maps a
 * number, even a partial one, to a brand name from its leading digits, taking the first brand that
 * matches, and returns Unknown when none does. isValid also requires a known brand, a passing Luhn
 * checksum and the brand's length, after spaces and dashes are removed.
 */
package com.minoto.creditcardwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Brand detection and number validity of the card widget: the brand picks the logo and the
 * security-code length, and only a valid number is tokenized and charged.
 */
public class CardValidatorTest {

    @Test
    public void detectsEachBrandFromItsPrefix() {
        assertEquals("Visa", CardValidator.getBrand("4242424242424242"));
        assertEquals("MasterCard", CardValidator.getBrand("5555555555554444"));
        // 2221 lies in MasterCard's 2-series range, outside the 51 to 55 prefixes.
        assertEquals("MasterCard", CardValidator.getBrand("2221000000000009"));
        assertEquals("American Express", CardValidator.getBrand("378282246310005"));
        assertEquals("Discover", CardValidator.getBrand("6011111111111117"));
        assertEquals("JCB", CardValidator.getBrand("3530111333300000"));
        assertEquals("Diners Club", CardValidator.getBrand("30569309025904"));
        assertEquals("UnionPay", CardValidator.getBrand("6200000000000005"));
        assertEquals("Maestro", CardValidator.getBrand("6759649826438453"));
    }

    @Test
    public void detectsTheBrandWhileTheNumberIsStillBeingTyped() {
        // One or two digits are enough to pick a brand as soon as they are typed.
        assertEquals("Visa", CardValidator.getBrand("4"));
        assertEquals("American Express", CardValidator.getBrand("37"));
        assertEquals("MasterCard", CardValidator.getBrand("51"));
    }

    @Test
    public void firstMatchingBrandWinsWhereRangesOverlap() {
        // 622126-622925 is Discover inside UnionPay's 62 range; 6759 is Maestro.
        assertEquals("Discover", CardValidator.getBrand("6221260000000000"));
        assertEquals("UnionPay", CardValidator.getBrand("6220000000000000"));
        // 5018 starts with 5 but lies outside 51 to 55, so MasterCard does not claim it.
        assertEquals("Maestro", CardValidator.getBrand("5018000000000009"));
    }

    @Test
    public void spacesAndDashesAreIgnored() {
        assertEquals("Visa", CardValidator.getBrand("4242 4242-4242 4242"));
        assertTrue(CardValidator.isValid("4242 4242 4242 4242"));
        assertTrue(CardValidator.isValid("3782-822463-10005"));
    }

    @Test
    public void blankOrUnmatchedNumbersAreUnknownAndInvalid() {
        assertEquals("Unknown", CardValidator.getBrand(null));
        assertEquals("Unknown", CardValidator.getBrand("   "));
        assertEquals("Unknown", CardValidator.getBrand("1234567812345670"));
        assertFalse(CardValidator.isValid(null));
        assertFalse(CardValidator.isValid(""));
        // This number passes Luhn, its doubled digit sum being 60, yet fails because no brand
        // starts with 1.
        assertFalse(CardValidator.isValid("1234567812345670"));
    }

    @Test
    public void numberMustPassTheLuhnCheck() {
        assertTrue(CardValidator.isValid("4242424242424242"));
        // Changing only the last digit from 2 to 1 breaks the checksum.
        assertFalse(CardValidator.isValid("4242424242424241"));
        assertFalse(CardValidator.isValid("378282246310006"));
        // A letter is not stripped like a space or dash, so the number is rejected.
        assertFalse(CardValidator.isValid("4242a24242424242"));
    }

    @Test
    public void numberMustHaveTheLengthOfItsBrand() {
        // Amex 15 digits, Diners Club 14, the others 16: Luhn-valid numbers of other lengths fail.
        assertTrue(CardValidator.isValid("378282246310005"));
        assertTrue(CardValidator.isValid("30569309025904"));
        assertFalse(CardValidator.isValid("4222222222222"));
        assertFalse(CardValidator.isValid("37828224631000"));
        assertFalse(CardValidator.isValid("42424242424242424"));
    }
}
