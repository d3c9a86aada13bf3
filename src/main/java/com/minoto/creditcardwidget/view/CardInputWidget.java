package com.minoto.creditcardwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.creditcardwidget.CardValidator;
import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.creditcardwidget.model.CardDetails;
import com.stripe.creditcardwidget.R;

/**
 * The new-card form of the payment screens: card number, MM/YY expiry and security code.
 */
public class CardInputWidget extends LinearLayout
{

    private StripeEditText cardNumberEditText;
    private ExpiryDateEditText expiryDateEditText;
    private StripeEditText cvcEditText;

    public CardInputWidget(Context context)
    {
        super(context);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        View.inflate(context, R.layout.card_input_widget, this);
        cardNumberEditText = findViewById(R.id.et_card_number);
        expiryDateEditText = findViewById(R.id.et_expiry_date);
        cvcEditText = findViewById(R.id.et_cvc);
        expiryDateEditText.setExpiryListener(() -> cvcEditText.requestFocus());
    }

    /**
     * The typed card, or null while the number, expiry or security code is not valid; the wrong
     * fields then show as errors.
     */
    public CardDetails getCard()
    {
        String number = cardNumberEditText.getText().toString().replaceAll("[\\s-]", "");
        int[] expiry = expiryDateEditText.getExpiryDate();
        String cvc = cvcEditText.getText().toString().trim();

        // American Express has a four-digit security code, every other brand three.
        int cvcLength = "American Express".equals(CardValidator.getBrand(number)) ? 4 : 3;
        boolean numberValid = CardValidator.isValid(number);
        boolean cvcValid = cvc.length() == cvcLength && cvc.matches("\\d+");

        cardNumberEditText.setShouldShowError(!numberValid);
        expiryDateEditText.setShouldShowError(expiry == null);
        cvcEditText.setShouldShowError(!cvcValid);
        if (!numberValid || expiry == null || !cvcValid)
        {
            return null;
        }
        return new CardDetails(number, expiry[0], expiry[1], cvc);
    }

    public CardBrandPatterns getCardInfo()
    {
        return getCard();
    }
}
