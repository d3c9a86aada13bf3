/*
 * Formats typed digits as an MM/YY expiry date while the user edits and tracks whether the date is
 * valid. A TextWatcher strips slashes from each change, pads a leading single month digit,
 * re-inserts the slash and rewrites the text. It keeps the cursor in place through
 * computeCursorPosition, with a flag so its own setText is not reformatted. After each change the
 * month and two-digit year are checked; the error state is updated, and the listener is told when
 * the date first turns valid.
 */
package com.minoto.creditcardwidget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import com.stripe.creditcardwidget.R;

/**
 * {@link android.widget.EditText} for inputting an expiry date.
 */
public class ExpiryDateEditText extends StripeEditText
{

    /**
     * Set only in afterTextChanged, so it reflects the last edit.
     */
    private boolean valid;
    private ExpiryListener listener;

    public ExpiryDateEditText(Context context)
    {
        super(context);
        addFormatter();
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        addFormatter();
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        addFormatter();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);

        // Lets accessibility services read the field through a labelled string built from the
        // current text.
        final String node = getResources().getString(R.string.acc_label_expiry_date_node, getText());
        info.setText(node);
    }

    /**
     * @return whether or not the entered expiry date is a valid expiry date
     */
    public boolean isValid()
    {
        return valid;
    }

    /**
     * @return a 2-element array representing expiry month and year, or null if the entered date
     * is not valid
     */
    public int[] getExpiryDate()
    {
        if (!valid)
        {
            return null;
        }

        int[] result = new int[2];
        // Reparses the displayed text rather than caching, so the result always matches what is
        // shown.
        String[] date = ExpiryDates.splitDate(getText().toString().replaceAll("/", ""));

        try
        {
            result[0] = Integer.parseInt(date[0]);       // month
            result[1] = ExpiryDates.toFullYear(Integer.parseInt(date[1])); // year
            return result;
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    public void setExpiryListener(ExpiryListener listener)
    {
        this.listener = listener;
    }

    private void addFormatter()
    {
        addTextChangedListener(new TextWatcher()
        {

            // caching position and length before text change
            int start, count;

            // flags for keeping track of text change flow
            boolean isRecursive = false;

            // Shared with afterTextChanged, which validates the month and year parts from the
            // latest onTextChanged.
            String[] date = new String[2];

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Ignores the change made by the watcher's own setText below.
                if (isRecursive)
                {
                    return;
                }
                this.start = start;
                // Stores the inserted length, not the removed one, so count 0 means a pure
                // deletion.
                this.count = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (isRecursive)
                {
                    return;
                }
                String next = s.toString().replaceAll("/", "");

                // A first typed month digit of 2 to 9 can only be a single-digit month, so "5"
                // becomes "05" and count grows to 2 for the cursor and slash logic.
                if ((next.length() == 1) && (this.start == 0) && (this.count == 1))
                {
                    char number = next.charAt(0);
                    if (!(number == '0' || number == '1'))
                    {
                        next = "0" + next;
                        this.count++;
                    }
                }
                else if ((next.length() == 2) && (this.start == 2) && (this.count == 0))
                {
                    // Deleting the slash from "12/" leaves "12" with start 2 and count 0, so the
                    // month's last digit is also dropped, giving "1".
                    next = next.substring(0, 1);
                }

                date = ExpiryDates.splitDate(next);

                int curLen = date[0].length();
                boolean rtn = !ExpiryDates.isValidMonth(date[0]);
                StringBuilder sb = new StringBuilder();
                sb.append(date[0]); // mm
                // The slash is added right after a valid two-digit month only when text was typed,
                // so deleting back to "mm" does not re-add it; with year digits present it is
                // always added.
                if (curLen == 2 && this.count > 0 && !rtn)
                {
                    sb.append("/"); // mm/
                }
                else if (next.length() > 2)
                {
                    sb.append("/");
                }
                sb.append(date[1]); // mm/yy

                // 5 is the length of a complete "mm/yy".
                int newCursorPosition = computeCursorPosition(sb.length(), this.start, this.count, 5);
                isRecursive = true;
                ExpiryDateEditText.this.setText(sb.toString());
                ExpiryDateEditText.this.setSelection(newCursorPosition);
                isRecursive = false;

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A two-digit invalid month shows the error even before the year is entered.
                boolean showError = date[0].length() == 2 && !ExpiryDates.isValidMonth(date[0]);
                if (date[0].length() == 2 && date[1].length() == 2)
                {
                    boolean wasInvalid = !valid;
                    updateValidity(date);
                    showError = !valid;
                    // Fires only on the transition from invalid to valid, not on every edit that
                    // keeps the date valid.
                    if (wasInvalid && valid && listener != null)
                    {
                        listener.onExpiryValid();
                    }
                }
                else
                {
                    valid = false;
                }
                setShouldShowError(showError);
            }
        });
    }

    /**
     * Places the cursor after the inserted text, shifted one right when the edit reaches the slash
     * position and clamped to len and cap. Typing "5" into an empty field: start 0, count 2 after
     * padding, nextStart 2, shifted to 3, len of "05/" is 3, so the cursor lands after the slash.
     */
    int computeCursorPosition(int len, int start, int count, int cap)
    {
        int nextStart = start + count;
        int newStart = nextStart + (((start <= 2) && (nextStart >= 2)) ? 1 : 0);
        // Deleting the first year digit of "12/3" (start 3, count 0) also removes the slash, so
        // the position moves back one, from 3 to 2.
        boolean hasDeletedSlash = (count == 0) && (start == 3);
        newStart -= hasDeletedSlash ? 1 : 0;
        newStart = Math.min(cap, newStart <= len ? newStart : len);
        return newStart;
    }

    /**
     * A part that is not exactly two digits or not numeric stays -1, leaving the final range check
     * to ExpiryDates.isExpiryDateValid.
     */
    private void updateValidity(String[] dateParts)
    {
        int month = -1;
        int year = -1;
        if (dateParts[0].length() == 2)
        {
            try
            {
                month = Integer.parseInt(dateParts[0]);
            }
            catch (NumberFormatException ex)
            {
                // month stays -1
            }
        }
        if (dateParts[1].length() == 2)
        {
            try
            {
                year = ExpiryDates.toFullYear(Integer.parseInt(dateParts[1]));
            }
            catch (NumberFormatException ex)
            {
                // year stays -1
            }
        }
        valid = ExpiryDates.isExpiryDateValid(month, year);
    }

    interface ExpiryListener
    {
        void onExpiryValid();
    }
}
