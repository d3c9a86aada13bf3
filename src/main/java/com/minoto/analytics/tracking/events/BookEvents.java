/*
 * Logs choices made on the book product page. Every method sends the current time in milliseconds
 * as eventParameter1, followed by its arguments in signature order.
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

/**
 * Book:PDP选择界面的埋点
 */
public final class BookEvents {
    /**
     * 自动填充所有page
     */
    public static void autoFillAllPages(String productName, String color) {
        // Appending an empty string turns a null color into the text "null". A bare null would
        // instead become an empty value in Analytics.
        Analytics.logEvent("AutoFillAllPages",
                System.currentTimeMillis() + "",
                productName,
                color + "");
    }

    /**
     * 选择书的封面
     */
    public static void changedBookCover(String productName, String currentBookCover, String newBookCover, String position) {
        // currentBookCover gets the same null-to-"null" conversion. newBookCover and position are
        // passed as they are, so a null there becomes an empty parameter.
        Analytics.logEvent("ChangedBookCover",
                System.currentTimeMillis() + "",
                productName,
                currentBookCover + "",
                newBookCover,
                position);
    }

    /**
     * 添加插页到某页
     * 插于新添加的某页之后
     */
    public static void addCameo(String productName, String paperType, String coverColor, String page) {
        // productName is eventParameter2. paperType, coverColor and page land in eventParameter3
        // to eventParameter5.
        Analytics.logEvent("AddCameo",
                System.currentTimeMillis() + "",
                productName,
                paperType + "",
                coverColor,
                page);
    }

    /**
     * 改变Size
     */
    public static void changedBookSize(String productName, String currentSize, String changedSize) {
        Analytics.logEvent("ChangedBookSize",
                System.currentTimeMillis() + "",
                productName,
                currentSize + "",
                changedSize);
    }

    /**
     * 删除cameo页
     */
    public static void removeCameo(String productName, String paperType, String coverColor, String removedCameoPageNumber) {
        // Uses the same layout as AddCameo, with the removed page number in eventParameter5.
        Analytics.logEvent("RemoveCameo",
                System.currentTimeMillis() + "",
                productName,
                paperType + "",
                coverColor,
                removedCameoPageNumber);
    }

    /**
     * 删除某页
     */
    public static void removeSheet(String productName, String currentPaperType) {
        Analytics.logEvent("RemoveSheet",
                System.currentTimeMillis() + "",
                productName,
                currentPaperType + "");
    }
}
