/*
 * Types MMYY digits into an ExpiryDateEditText and checks isValid and getExpiryDate against the
 * current month and year taken in setUp. A date counts only when it has four digits, a month from
 * 1 to 12, and falls in the current month or later; otherwise getExpiryDate returns null.
 */
package com.minoto.creditcardwidget.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Expiry validation in the card widget: only a real month that has not ended yet gives a date.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryDateEditTextTest {

    private ExpiryDateEditText field;
    private int year;
    private int month;

    @Before
    public void setUp() {
        field = new ExpiryDateEditText(RuntimeEnvironment.getApplication());
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the typed month.
        month = now.get(Calendar.MONTH) + 1;
    }

    static void type(ExpiryDateEditText field, String digits) {
        // Appending one character at a time lets the field react to each keystroke, as the
        // inserted slash checked below shows.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    static String mmyy(int month, int year) {
        // Pads the month and the year's last two digits to two places each, so month 3 of a year
        // ending in 09 gives 0309.
        return String.format("%02d%02d", month, year % 100);
    }

    @Test
    public void futureDateIsValidAndGivesMonthAndFullYear() {
        type(field, mmyy(12, year + 1));

        assertEquals(String.format("12/%02d", (year + 1) % 100), field.getText().toString());
        assertTrue(field.isValid());
        assertArrayEquals(new int[] {12, year + 1}, field.getExpiryDate());
    }

    @Test
    public void currentMonthIsStillValid() {
        type(field, mmyy(month, year));

        assertTrue(field.isValid());
        assertArrayEquals(new int[] {month, year}, field.getExpiryDate());
    }

    @Test
    public void lastMonthHasExpired() {
        Calendar last = Calendar.getInstance();
        // Calendar.add rolls over the year boundary, so in January this gives December of the year
        // before.
        last.add(Calendar.MONTH, -1);
        type(field, mmyy(last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR)));

        assertFalse(field.isValid());
        assertNull(field.getExpiryDate());
    }

    @Test
    public void lastYearHasExpired() {
        type(field, mmyy(12, year - 1));

        assertFalse(field.isValid());
        assertNull(field.getExpiryDate());
    }

    @Test
    public void monthOutsideOneToTwelveIsInvalid() {
        type(field, "13" + String.format("%02d", (year + 1) % 100));
        assertFalse(field.isValid());
        assertNull(field.getExpiryDate());

        // Clearing first keeps the second attempt from appending to the first.
        field.setText("");
        type(field, "00" + String.format("%02d", (year + 1) % 100));
        assertFalse(field.isValid());
        assertNull(field.getExpiryDate());
    }

    @Test
    public void incompleteDateIsInvalid() {
        // Only the tens digit of the year is typed, leaving three digits.
        type(field, "12" + ((year + 1) % 100) / 10);

        assertFalse(field.isValid());
        assertNull(field.getExpiryDate());
    }

    @Test
    public void editingAValidDateToAnExpiredOneMakesItInvalid() {
        type(field, mmyy(12, year + 1));
        assertTrue(field.isValid());

        field.setText("");
        type(field, mmyy(12, year - 1));
        assertFalse(field.isValid());
    }
}
