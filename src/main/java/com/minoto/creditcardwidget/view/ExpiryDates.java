package com.minoto.creditcardwidget.view;

import java.util.Calendar;

/**
 * The MM/YY expiry rules of the card widget. A card is good through the last day of its month.
 */
class ExpiryDates
{

    /**
     * Splits typed digits (without the slash) into month and year: at most two digits each, the
     * year empty until a third digit is typed.
     */
    static String[] splitDate(String digits)
    {
        String[] parts = new String[2];
        if (digits.length() >= 2)
        {
            parts[0] = digits.substring(0, 2);
            parts[1] = digits.substring(2, Math.min(4, digits.length()));
        }
        else
        {
            parts[0] = digits;
            parts[1] = "";
        }
        return parts;
    }

    static boolean isValidMonth(String month)
    {
        try
        {
            int value = Integer.parseInt(month);
            return value >= 1 && value <= 12;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    /**
     * A two-digit year in the current century, e.g. 30 is 2030.
     */
    static int toFullYear(int twoDigitYear)
    {
        return Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + twoDigitYear;
    }

    /**
     * True for a real month that has not ended yet; -1 parts are never valid.
     */
    static boolean isExpiryDateValid(int month, int year)
    {
        if (month < 1 || month > 12 || year < 0)
        {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }
}
