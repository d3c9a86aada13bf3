/*
 * Maps book cover types to the sheet-type strings stored on template items, and holds the
 * sheet-type and sheet-count constants. toSheetType parses a cover string into an AsBookCoverType
 * and returns the constant for the group that type belongs to.
 */
package com.minoto.productbase.template;

import com.minoto.common.ProductType;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;

public final class TemplateCoverTypes {
    public static String UNKNOWN_COVER = "";
    public static String EMPTY_COVER = "";

    public static String COVER_CC = "CC";
    public static String COVER_LBPAC = "";
    public static String COVER_HARD = "HARD";
    public static String COVER_PAPER = "PAPER";
    public static String COVER_INNER = "INNER";

    /**
     * Compared against TemplateData.sheetType; only SHEET_SINGLE leads to the cover mapping in
     * ASTemplateItem.
     */
    public static int SHEET_SINGLE = 1;
    public static int SHEET_SPREAD = 2;

    public static String toSheetType(String cover) {
        String sheetType;
        // Example: a cover that parses to HARD yields "HARD", and one that parses to PAPER yields
        // "PAPER".
        AsBookCoverType aBookCoverType = AsBookCoverType.transformType(cover);
        // Each cover type appears in only one branch, so the order of the branches does not change
        // the result.
        if (AsBookCoverType.CC == aBookCoverType
                || AsBookCoverType.GC == aBookCoverType
                || AsBookCoverType.MC == aBookCoverType
                || AsBookCoverType.GM == aBookCoverType)
        {
            sheetType = COVER_CC;
        } else if (AsBookCoverType.HC == aBookCoverType
                || AsBookCoverType.LFHC == aBookCoverType
                || AsBookCoverType.LFPC == aBookCoverType
                || AsBookCoverType.FMPAC == aBookCoverType
                || AsBookCoverType.LFPAC == aBookCoverType
                || AsBookCoverType.PSHC == aBookCoverType
                || AsBookCoverType.PSSC == aBookCoverType
                || AsBookCoverType.LBHC == aBookCoverType)
        {
            sheetType = EMPTY_COVER;
        } else if (AsBookCoverType.LBB == aBookCoverType
                || AsBookCoverType.LBPC == aBookCoverType)
        {
            sheetType = UNKNOWN_COVER;
        } else if (AsBookCoverType.LBPAC == aBookCoverType) {
            sheetType = COVER_LBPAC;
        } else if (AsBookCoverType.HARD == aBookCoverType) {
            sheetType = COVER_HARD;
        } else if (AsBookCoverType.PAPER == aBookCoverType) {
            sheetType = COVER_PAPER;
        } else {
            // Any cover type not listed in the branches above falls back to "INNER".
            sheetType = COVER_INNER;
        }
        return sheetType;
    }

    /**
     * Returns the product type's id unchanged.
     */
    public static String productId(ProductType productType) {
        return productType.getId();
    }
}
