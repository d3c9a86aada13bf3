package com.minoto.productbase.archive;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateRangeFormatter {
    public String formatDateRange(long from, long to) {
        return formatDate(from) + " - " + formatDate(to);
    }
    public String formatDate(long time) {
        String month = new SimpleDateFormat("MMM", Locale.US).format(time);
        String date = new SimpleDateFormat("d", Locale.US).format(time);
        date = addOrdinalSuffix(date);
        String year = new SimpleDateFormat("yyy", Locale.US).format(time);

        return month + " " + date + " " + year;
    }
    private String addOrdinalSuffix(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // The last digit decides the suffix only after the teens case, so 21 gets "st" while 11
        // gets "th".
        String ltag = date.substring(date.length() - 1);
        // 11, 12 and 13 take "th"
        if (date.length() > 1 && date.charAt(date.length() - 2) == '1') {
            date = date + "th";
        } else if ("1".equals(ltag)) {
            date = date + "st";
        } else if ("2".equals(ltag)) {
            date = date + "nd";
        } else if ("3".equals(ltag)) {
            date = date + "rd";
        } else {
            date = date + "th";
        }
        return date;
    }
}
