/*
 * An edit text that switches its text colour between the error colour and the colours it had when
 * built, through setShouldShowError. It keeps the flag for getShouldShowError.
 */
package com.minoto.creditcardwidget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.stripe.creditcardwidget.R;

/**
 * An edit text of the card widget that can show its text as wrong, in the error colour.
 */
public class StripeEditText extends AppCompatEditText
{

    private ColorStateList defaultColors;
    private boolean shouldShowError;

    public StripeEditText(Context context)
    {
        super(context);
        init();
    }

    public StripeEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public StripeEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Captured in each constructor after super has applied any XML text colours, so clearing
        // an error restores those colours rather than a fixed one.
        defaultColors = getTextColors();
    }

    public boolean getShouldShowError()
    {
        return shouldShowError;
    }

    public void setShouldShowError(boolean shouldShowError)
    {
        this.shouldShowError = shouldShowError;
        if (shouldShowError)
        {
            setTextColor(ContextCompat.getColor(getContext(), R.color.card_error_text));
        }
        else
        {
            // The saved ColorStateList keeps state-dependent colours, such as disabled or focused,
            // which a single colour int would lose.
            setTextColor(defaultColors);
        }
    }
}
