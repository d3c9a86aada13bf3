/*
 * Manages the text element on a book cover's spine container by finding, creating, removing,
 * recolouring and sizing it. setSpineText finds or creates the element and sets its text, then
 * removes the element when the text is empty or fits it when text is present. Font colour and
 * maximum size depend on product type. LBB-family products take their colour from the
 * "coverForegroundColor" variable and their spine width from the "spineWidth" entry, while other
 * products use the palette lookup on the design container's background colour. Fitting lays the
 * element inside the spine's bleed area and steps the font size down from a maximum until a
 * StaticLayout fits. The chosen size is stored as a fraction of the spine height.
 */
package com.minoto.productbase.book.model;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSpineWidthEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineWidthEntry;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.widget.TextStyleAttributes;

public class SpineTextHelper {
    /**
     * Only the element that findSpineText returns is updated or removed; any later text elements
     * in the spine container are left alone.
     */
    public static void setSpineText(AsSpec spec, final BaseBookHolder bookHolder, String text) {
        Container spineContainer = ((Project) bookHolder.project()).cover.spineContainer();
        TextElement spineText = findSpineText(bookHolder);
        if (spineText == null) {
            // A new element is sized once in createSpineElement before its text is set, and it is
            // sized again below after setText.
            spineText = createSpineElement(spec, bookHolder);
            spineContainer.elements.add(spineText);
        }
        spineText.setText(text);

        // TextUtils.isEmpty treats null as empty, so null text removes the element, even one that
        // was just added above.
        if (TextUtils.isEmpty(text)) {
            spineContainer.elements.remove(spineText);
        } else {
            fitSpineTextSize(spec, bookHolder, spineText);
        }
    }

    /**
     * The four LBB-family product types get type "TextElement" and all others get
     * "SpineTextElement"; findSpineText accepts both. The rot value of 90 turns the text to run
     * along the spine. The font family depends on whether the app locale language is "ja".
     */
    public static TextElement createSpineElement(AsSpec spec, final BaseBookHolder bookHolder) {
        TextElement spineElement = TextElement.defaultElement();
        if (bookHolder.productType == ProductType.LBB_GIFT_PACK || bookHolder.productType == ProductType.LBB || bookHolder.productType == ProductType.PB_LBB || bookHolder.productType == ProductType.PB_LBB_N) {
            spineElement.type = "TextElement";
        } else {
            spineElement.type = "SpineTextElement";
        }
        spineElement.textAlign = "center";
        spineElement.textVAlign = "middle";
        spineElement.rot = 90;

        if ("ja".equalsIgnoreCase(LocaleHelper.getAppLocale(AppContext.getApplication()).getLanguage())) {
            spineElement.setFontFamily("MotoyaLCedar");
        } else {
            spineElement.setFontFamily("Roboto");
        }

        fitSpineTextSize(spec, bookHolder, spineElement);
        return spineElement;
    }

    /**
     * Adds a PSSC exclusion to the same image-print and non-spine-cover checks that
     * CoverColorPalette.hasSpineText performs.
     */
    public static boolean isSpineTextApplicable(final BaseBookHolder bookHolder) {
        String bookCoverType = ((Project) bookHolder.project()).spec.get("cover");
        //Cover Text for: image print
        return BookLayoutCalculator.supportsImagePrint(((Project) bookHolder.project()).spec)
                && !BookLayoutCalculator.isSpineCoverType(((Project) bookHolder.project()).spec)
                && !TextUtils.equals(bookCoverType, AsBookCoverType.PSSC.toString());
    }

    /**
     * Returns the first element in the spine container that reports itself as either kind of text
     * element, cast to TextElement, or null if there is none. Because plain text elements also
     * match, the first ordinary text element on the spine counts as the spine text.
     */
    public static TextElement findSpineText(final BaseBookHolder bookHolder) {
        TextElement spineText = null;
        Container spineContainer = ((Project) bookHolder.project()).cover.spineContainer();

        BaseElement baseElement;
        for (int i = 0; i < spineContainer.elements.size(); i++) {
            baseElement = spineContainer.elements.get(i);
            if (baseElement.isSpineTextElement() || baseElement.isTextElement()) {
                spineText = (TextElement)baseElement;
                break;
            }
        }
        return spineText;
    }

    /**
     * Always uses the palette lookup on the design container's bgColor, even for the LBB-family
     * products that fitSpineTextSize colours from "coverForegroundColor". A null bgColor throws
     * inside getTextColorForCover.
     */
    public static void refreshSpineTextColor(final BaseBookHolder bookHolder) {
        TextElement spineText = findSpineText(bookHolder);
        if (spineText != null) {
            String fontColorPattern = bookHolder.designContainer().bgColor;
            spineText.setFontColor(CoverColorPalette.getTextColorForCover(fontColorPattern));
        }
    }

    /**
     * Does nothing when spineText is null, but the spine container is fetched first, so the
     * project must still have a cover.
     */
    public static void fitSpineTextSize(AsSpec spec, final BaseBookHolder bookHolder, final TextElement spineText) {
        final Container spineContainer = ((Project) bookHolder.project()).cover.spineContainer();
        if (spineText != null) {
            if (bookHolder.productType == ProductType.LBB_GIFT_PACK || bookHolder.productType == ProductType.LBB || bookHolder.productType == ProductType.PB_LBB || bookHolder.productType == ProductType.PB_LBB_N) {
                // The variable's key pattern is resolved against the project's spec map, and the
                // matching entry's value becomes the font colour.
                AsVariables foregroundColorVar = spec.getVariables("coverForegroundColor");
                String foregroundKeyPattern = KeyPatterns.resolveKeys(((Project) bookHolder.project()).spec, foregroundColorVar.getKeyPattern());
                AsVariableValueEntry foregroundColorEntry = (AsVariableValueEntry) foregroundColorVar.getVariablesEntry(foregroundKeyPattern);
                spineText.setFontColor(foregroundColorEntry.getValue());
            } else {
                String fontColorPattern = bookHolder.designContainer().bgColor;
                spineText.setFontColor(CoverColorPalette.getTextColorForCover(fontColorPattern));
            }

            // The element is drawn rotated, so its width runs along the container height. For
            // example, a 120 by 1000 container with a bleed of 20 on each side gives width
            // 1000-40-300 = 660, height (120-40)*0.7 = 56, x (120-660)/2 = -270 and y 500-28 =
            // 472. Those values centre the unrotated box on the container centre at (60, 500).
            spineText.width = spineContainer.height - spineContainer.bleed.top - spineContainer.bleed.bottom - 300;
            spineText.height = (spineContainer.width - spineContainer.bleed.left - spineContainer.bleed.right) * 0.7;
            spineText.x = (spineContainer.width - spineText.width) / 2;
            spineText.y = (spineContainer.height / 2) - (spineText.height / 2);
            spineText.setRelativeParentValue(spineContainer.width, spineContainer.height);

            int maxTextSize = computeMaxTextSize(spec, bookHolder);
            TextPaint textPaint = new TextPaint();
            // With a Japanese locale the element's font family is also reset here. Otherwise the
            // element's family stays as it is, and the text is measured with the Roboto regular
            // typeface.
            if ("ja".equalsIgnoreCase(LocaleHelper.getAppLocale(AppContext.getApplication()).getLanguage())) {
                spineText.setFontFamily("MotoyaLCedar");
                textPaint.setTypeface(TextStyleAttributes.loadTypeface(AppContextHolder.getString(R.string.font_motoyalcedar)));
            } else {
                textPaint.setTypeface(TextStyleAttributes.loadTypeface(AppContextHolder.getString(R.string.font_roboto_regular)));
            }

            // shrink the text size until the laid out text fits; ends at 0 if nothing fits
            int cfgTextSize = maxTextSize;
            // The loop counter and cfgTextSize start equal and drop together, and the measuring
            // uses cfgTextSize. The text wraps at the element width minus the width of "W".
            // Layout.getWidth returns that wrap width, so the width test holds whenever "W"
            // measures wider than zero, and the height test (element height minus 5) decides the
            // size.
            for (int textSize = maxTextSize; textSize > 0; --textSize) {
                textPaint.setTextSize(cfgTextSize);
                StaticLayout sl = new StaticLayout(spineText.getText(), textPaint, (int) (spineText.width - textPaint.measureText("W")), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                if (sl.getWidth() < spineText.width && sl.getHeight() < spineText.height - 5) {
                    break;
                }
                cfgTextSize--;
            }
            // The size is stored relative to the spine height; for example, a size of 80 on a
            // container height of 1000 gives 0.08. The multiplication by 1.0 does not change the
            // value.
            double renderCfgTextSize = (double) cfgTextSize * 1.0 / (double) (spineContainer.height);
            spineText.fontSize = renderCfgTextSize;
        }
    }

    /**
     * Picks a starting font size from the spine width band and adds half the added page count,
     * rounded down; for example, a pageAdded value of 7 adds 3.
     */
    private static int computeMaxTextSize(AsSpec spec, final BaseBookHolder bookHolder) {
        int maxTextSize;
        int stepCount = (int) Math.floor(((Project) bookHolder.project()).summary.pageAdded / 2);
        double spineWidthBaseVal;
        double spineWidthAdditionalVal;
        if (bookHolder.productType == ProductType.LBB_GIFT_PACK || bookHolder.productType == ProductType.LBB || bookHolder.productType == ProductType.PB_LBB || bookHolder.productType == ProductType.PB_LBB_N) {
            // LBB-family products read base and per-sheet values from the "spineWidth" parameter
            // entry for the project's spec, and other products get the same two values from
            // BookLayoutCalculator.getSpineWidthEntry.
            AsBookParameterSpineWidthEntry oldSpineWidthEntry = (AsBookParameterSpineWidthEntry) spec.getParameterEntry("spineWidth", ((Project) bookHolder.project()).spec);
            spineWidthBaseVal = oldSpineWidthEntry.getBaseValue();
            spineWidthAdditionalVal = oldSpineWidthEntry.getAddtionalValue();
        } else {
            BookSpineWidthEntry spineWidthEntry = BookLayoutCalculator.getSpineWidthEntry(spec, ((Project) bookHolder.project()).spec);
            spineWidthBaseVal = spineWidthEntry.baseValue;
            spineWidthAdditionalVal = spineWidthEntry.addtionalValue;
        }

        // Add contribution of sheet count on spine width
        if (ProductType.isSupportRemoteSpec(bookHolder.productType.getServiceId())) {
            AsParameters sheetCountParams = spec.getParameters("sheetNumberRange");
            String keyPattern = bookHolder.keyByKeyPattern(sheetCountParams.getKeyPattern());
            double sheetCount;
            if (bookHolder.productType == ProductType.LBB_GIFT_PACK || bookHolder.productType == ProductType.LBB || bookHolder.productType == ProductType.PB_LBB || bookHolder.productType == ProductType.PB_LBB_N) {
                AsBookParameterSheetNumberRangeEntry sheetCountEntry = (AsBookParameterSheetNumberRangeEntry) sheetCountParams.getParameterEntry(keyPattern);
                sheetCount = sheetCountEntry.getMin();
            } else {
                BookSheetNumberRangeEntry sheetCountEntry = (BookSheetNumberRangeEntry) sheetCountParams.getParameterEntry(keyPattern);
                sheetCount = sheetCountEntry.min;
            }
            double sheetSpineWidth = sheetCount * // sheet count
                    spineWidthAdditionalVal;
            spineWidthBaseVal = spineWidthBaseVal + sheetSpineWidth;
        }

        // The bands are: below 70 gives 60, 70 to 110 gives 75, above 110 and below 150 gives 90,
        // and anything else gives 105, each plus stepCount. For example, a base of 50 plus 20
        // sheets at 2 each gives 90, which falls in the middle band, so with pageAdded 10 the
        // result is 75 + 5 = 80.
        if (spineWidthBaseVal < 70) { // sm
            maxTextSize = 60 + stepCount;
        } else if (spineWidthBaseVal >= 70 && spineWidthBaseVal <= 110) { // mid
            maxTextSize = 75 + stepCount;
        } else if (spineWidthBaseVal > 110 && spineWidthBaseVal < 150) {
            maxTextSize = 90 + stepCount;
        } else {
            maxTextSize = 105 + stepCount;
        }
        return maxTextSize;
    }
}
