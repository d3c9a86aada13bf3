/*
 * Holds a fixed table of cover colors, each with a contrasting text color, and answers small
 * questions about a book holder's project spec. getTextColorForCover looks up a cover color in a
 * freshly built palette. The other two checks read the project's spec map through a cast to
 * Project: one decides whether cover text applies and the other whether the cover type is one of
 * three special types.
 */
package com.minoto.productbase.book.model;

import android.text.TextUtils;

import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;

import java.util.ArrayList;
import java.util.List;

public class CoverColorPalette {

    /**
     * One palette row: the cover color key, the hex text color to draw on it, and a display label.
     */
    public static class ColorOption {
        public String key;
        public String textHex;
        public String label;

        public ColorOption(String key, String textHex, String label) {
            this.key = key;
            this.textHex = textHex;
            this.label = label;
        }
    }

    /**
     * Builds a new list on each call, in display order. The key is the cover color, and
     * textHex is the contrasting color used for text on that cover.
     */
    public static List<ColorOption> getColorPalette() {
        List<ColorOption> colors = new ArrayList<>();
        colors.add(new ColorOption("#000000", "#FEFEFE", "Black"));
        colors.add(new ColorOption("#7CE0D3", "#FEFEFE", "Aqua"));
        colors.add(new ColorOption("#EAEAEA", "#000000", "Light Gray"));
        colors.add(new ColorOption("#CC000E", "#FEFEFE", "Red"));
        colors.add(new ColorOption("#1F3B34", "#FEFEFE", "Green"));
        colors.add(new ColorOption("#FFD862", "#000000", "Yellow"));
        colors.add(new ColorOption("#F1C3B8", "#FEFEFE", "Light Pink"));
        colors.add(new ColorOption("#FEFEFE", "#000000", "White"));
        colors.add(new ColorOption("#151A36", "#FEFEFE", "Blue"));
        colors.add(new ColorOption("#ADC1E4", "#FEFEFE", "Light Blue"));
        return colors;
    }

    /**
     * Upper-cases colorKey before comparing, so "#cc000e" matches the Red row and returns
     * "#FEFEFE". A key that is not in the palette also falls through to "#FEFEFE", and a null
     * colorKey throws NullPointerException on toUpperCase.
     */
    public static String getTextColorForCover(String colorKey) {
        List<ColorOption> colors = getColorPalette();
        for (ColorOption colorOption : colors) {
            if (TextUtils.equals(colorOption.key, colorKey.toUpperCase())) {
                return colorOption.textHex;
            }
        }
        return "#FEFEFE";
    }

    /**
     * True only when the spec supports image print and is not a spine cover type.
     * SpineTextHelper.isSpineTextApplicable runs the same two checks and also rules out PSSC.
     */
    public static boolean hasSpineText(final BaseBookHolder bookHolder) {
        //Cover Text for: image print
        return BookLayoutCalculator.supportsImagePrint(((Project) bookHolder.project()).spec)
                && !BookLayoutCalculator.isSpineCoverType(((Project) bookHolder.project()).spec);
    }

    /**
     * Compares the spec's "cover" value with the string forms of LFPAC, FMPAC and PSSC;
     * TextUtils.equals makes a missing cover value a plain non-match.
     */
    public static boolean isSpecialCoverType(final BaseBookHolder bookHolder) {
        String bookCoverType = ((Project) bookHolder.project()).spec.get("cover");
        return TextUtils.equals(AsBookCoverType.LFPAC.toString(), bookCoverType)
                || TextUtils.equals(AsBookCoverType.FMPAC.toString(), bookCoverType)
                || TextUtils.equals(AsBookCoverType.PSSC.toString(), bookCoverType);
    }
}
