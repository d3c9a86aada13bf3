/*
 * Tells the spec parser which entry class to create for each option group, parameter and variable
 * key, so that book-specific keys get typed entries whose getters other code casts to. Each method
 * compares the key against fixed names and falls back to a general entry type when nothing
 * matches. All three methods only construct entries; reading the XML is left to the entries
 * themselves.
 */
package com.minoto.lbb.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.productbase.book.model.spec.global.AsBookOptionGroupEntry;
import com.minoto.productbase.book.model.spec.global.entries.AsBookOptionGroupCoverEntry;
import com.minoto.productbase.book.model.spec.global.entries.AsBookOptionGroupSizeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterCameoSizeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterRectEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSizeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSpineWidthEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookSmartLayoutSpacesEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsBookVariableCameoForegroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsBookVariableCoverBackgroundSupportConditionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsBookVariableSizeCollectionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsBookVariableSizeCommentEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsBookVariableSupportConditionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.productbase.book.model.spec.variable.entries.BookSmartLayoutSpaceVariableEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.PaintedTextColorEntry;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;

public class LbbSpecFactory extends AsSpecFactory {
    /**
     * Only "size" and "cover" get dedicated group entries; TextUtils.equals also accepts a null
     * key, which then matches neither name and gets the plain book group entry.
     */
    @Override
    public AsOptionGroupEntry createOptionGroupEntry(final String key) {
        if (TextUtils.equals(key, "size")) return new AsBookOptionGroupSizeEntry(key);
        if (TextUtils.equals(key, "cover")) return new AsBookOptionGroupCoverEntry(key);
        return new AsBookOptionGroupEntry(key);
    }

    /**
     * Maps each parameter key to its entry type, passing key and def through unchanged. Checks run
     * in order, and the first match returns.
     */
    @Override
    public BaseParameterEntry createParameterEntry(final String key, final String def) {
        if ("cameoSize".equals(key)) {
            return new AsBookParameterCameoSizeEntry(key, def);
        }

        // LbbProjectBuilder casts the sheetNumberRange parameter to this type to read its minimum,
        // so the mapping has to stay in line with that cast.
        if ("sheetNumberRange".equals(key)) {
            return new AsBookParameterSheetNumberRangeEntry(key, def);
        }

        if ("spineExpanding".equals(key)) {
            return new BookSpineExpandingEntry(key, def);
        }

        if ("spineWidth".equals(key)) {
            return new AsBookParameterSpineWidthEntry(key, def);
        }

        // Three base size keys share one entry type.
        if ("bookBaseSize".equals(key)
                || "bookCoverBaseSize".equals(key)
                || "bookInnerBaseSize".equals(key)) {
            return new AsBookParameterSizeEntry(key, def);
        }

        if ("smartLayoutSpace".equals(key)) {
            return new AsBookSmartLayoutSpacesEntry(key, def);
        }

        // Any key not listed above, for example a layout rectangle name, is parsed as a rectangle
        // entry.
        return new AsBookParameterRectEntry(key, def);
    }

    /**
     * Maps each variable key to its entry type. Several keys may share one type, and unlisted keys
     * get the plain AsVariableEntry.
     */
    @Override
    public AsVariableEntry createVariablesEntry(final String key, final String def) {
        AsVariableEntry entry;
        if ("paintedTextColor".equals(key)) {
            entry = new PaintedTextColorEntry(key, def);
        } else if ("coverAsset".equals(key)) {
            entry = new CoverAssetEntry(key, def);
        } else if ("coverForegroundAssets".equals(key)) {
            entry = new CoverForegroundAssetEntry(key, def);
        } else if ("innerBackgroundAssets".equals(key)) {
            entry = new InnerBackgroundAssetEntry(key, def);
        } else if ("cameoForegroundAssets".equals(key)) {
            entry = new AsBookVariableCameoForegroundAssetEntry(key, def);
        } else if ("cameoSupportCondition".equals(key)
                || "spineSupportCondition".equals(key)
                || "paintedTextSupportCondition".equals(key)) {
            entry = new AsBookVariableSupportConditionEntry(key, def);
        } else if ("coverBackgroundSupportCondition".equals(key)) {
            entry = new AsBookVariableCoverBackgroundSupportConditionEntry(key, def);
        } else if ("sizeComment".equals(key)) {
            entry = new AsBookVariableSizeCommentEntry(key, def);
        } else if ("sizeCollection".equals(key)) {
            // These three keys only carry a plain value. LbbProjectBuilder reads
            // coverForegroundColor through this type to get the spine text colour.
            entry = new AsBookVariableSizeCollectionEntry(key, def);
        }  else if ("coverBackgroundColor".equals(key)
                || "coverForegroundColor".equals(key)
                || "coverBackLogo".equals(key)) {
            entry = new AsVariableValueEntry(key, def);
        } else if ("upgradeMaskAssets".equals(key)) {
            // Returns directly rather than assigning entry; the result is the same as the other
            // branches.
            return new UpgradeMaskAssetEntry(key, def);
        } else if ("smartLayoutSpace".equals(key)) {
            return new BookSmartLayoutSpaceVariableEntry(key, def);
        } else {
            // Fallback for keys not listed here, so a new key still yields an entry without
            // changing this factory.
            entry = new AsVariableEntry(key, def);
        }
        return entry;
    }
}
