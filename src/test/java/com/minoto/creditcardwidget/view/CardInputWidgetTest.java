/*
 * Fills the number, expiry and security-code fields of a CardInputWidget built on the application
 * context. It then checks what getCard and getCardInfo return and which field flags an error.
 * Expiry digits are typed one at a time through ExpiryDateEditTextTest.type so the field formats
 * them as a keyboard would, while the other two fields are set whole.
 */
package com.minoto.creditcardwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.creditcardwidget.model.CardDetails;
import com.stripe.creditcardwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The new-card form hands a card to the payment screens only when number, expiry and security
 * code are all valid; otherwise they get null and charge nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInputWidgetTest {

    private CardInputWidget widget;
    private StripeEditText number;
    private ExpiryDateEditText expiry;
    private StripeEditText cvc;
    private int nextYear;

    @Before
    public void setUp() {
        widget = new CardInputWidget(RuntimeEnvironment.getApplication());
        number = widget.findViewById(R.id.et_card_number);
        expiry = widget.findViewById(R.id.et_expiry_date);
        cvc = widget.findViewById(R.id.et_cvc);
        // Expiry dates are built from next year so the valid cases hold on any run date.
        nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    private void fill(String cardNumber, String mmyy, String code) {
        number.setText(cardNumber);
        ExpiryDateEditTextTest.type(expiry, mmyy);
        cvc.setText(code);
    }

    @Test
    public void validInputGivesTheCard() {
        fill("4242 4242 4242 4242", ExpiryDateEditTextTest.mmyy(7, nextYear), "123");

        CardDetails card = widget.getCard();
        assertNotNull(card);
        // The spaces typed into the number are gone from the card.
        assertEquals("4242424242424242", card.getNumber());
        assertEquals(Integer.valueOf(7), card.getExpMonth());
        // Two typed year digits come back as the full year.
        assertEquals(Integer.valueOf(nextYear), card.getExpYear());
        assertEquals("123", card.getCvc());

        CardBrandPatterns info = widget.getCardInfo();
        assertEquals("4242424242424242", info.getNumber());
        assertEquals("123", info.getCvv());
    }

    @Test
    public void numberFailingTheCheckGivesNoCardAndShowsTheError() {
        fill("4242 4242 4242 4241", ExpiryDateEditTextTest.mmyy(7, nextYear), "123");

        assertNull(widget.getCard());
        assertNull(widget.getCardInfo());
        // Only the faulty number field shows an error; the valid code does not.
        assertTrue(number.getShouldShowError());
        assertFalse(cvc.getShouldShowError());
    }

    @Test
    public void expiredDateGivesNoCard() {
        // January two years back has always ended.
        fill("4242424242424242", ExpiryDateEditTextTest.mmyy(1, nextYear - 2), "123");

        assertNull(widget.getCard());
        assertTrue(expiry.getShouldShowError());
    }

    @Test
    public void securityCodeLengthFollowsTheBrand() {
        // American Express takes a four-digit code, so three digits leave no card.
        fill("378282246310005", ExpiryDateEditTextTest.mmyy(7, nextYear), "123");
        assertNull(widget.getCard());
        assertTrue(cvc.getShouldShowError());

        // Editing the code alone is enough for the next getCard call to give a card.
        cvc.setText("1234");
        assertNotNull(widget.getCard());
        assertFalse(cvc.getShouldShowError());

        // Switching to a Visa number makes the four-digit code wrong again.
        number.setText("4242424242424242");
        assertNull(widget.getCard());
    }
}
