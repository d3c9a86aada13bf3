/*
 * Lists the material colours offered for a cover type as display items. Colours come from the
 * spec's options for the cover's material key. Each colour becomes an item with a name, a
 * thumbnail and an order taken from the matching cover asset. The items are then split into a
 * modern group and a classic group, each sorted by order. All lookups run against a copy of the
 * project spec, so the project itself is not changed.
 */
package com.minoto.book.model;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.book.R;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.model.spec.variable.entries.CoverAssetEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverColorProvider {

    private final Context context;
    private final AsSpec spec;
    private final BookProjectHolder holder;

    public CoverColorProvider(Context context, AsSpec spec, BookProjectHolder holder) {
        this.context = context;
        this.spec = spec;
        this.holder = holder;
    }

    public List<TextValueItem> loadCurrentColorOptions() {
        String coverType = holder.project().spec.get("cover");
        return loadColorOptions(coverType);
    }

    /**
     * Works on a copy of the project spec with "cover" set to coverType, so options resolve as if
     * that cover were already chosen.
     */
    public List<TextValueItem> loadColorOptions(String coverType) {
        List<TextValueItem> result = new ArrayList<>();
        Map<String, String> tempSpec = copySpec();
        tempSpec.put("cover", coverType);
        List<String> colors = spec.getConfigurableOptionValues(BookSpecFactory.getLeatherKey(coverType), tempSpec);
        List<String> newColors = new ArrayList<>();
        List<String> oldColors = new ArrayList<>();
        // Null and "none" entries are dropped; a colour counts as modern when it starts with one
        // of the prefixes in isModernColor, and as classic otherwise.
        for (String color : colors) {
            if (color != null) {
                if (!"none".equals(color)) {
                    if (isModernColor(color)) {
                        newColors.add(color);
                    } else {
                        oldColors.add(color);
                    }
                }
            }
        }

        List<TextValueItem> newItems = buildColorEntries(newColors, tempSpec);
        // Items are ordered by ascending index, which buildColorEntries takes from the cover
        // asset's order.
        Collections.sort(newItems, new Comparator<BookVariableBase>() {
            @Override
            public int compare(BookVariableBase lhs, BookVariableBase rhs) {
                return lhs.index - rhs.index;
            }
        });

        List<TextValueItem> oldItems = buildColorEntries(oldColors, tempSpec);
        Collections.sort(oldItems, new Comparator<BookVariableBase>() {
            @Override
            public int compare(BookVariableBase lhs, BookVariableBase rhs) {
                return lhs.index - rhs.index;
            }
        });

        if (newItems.isEmpty()) {
            // 如果没有新配色，不显示分类配色标题
            result.addAll(oldItems);
        } else {
            // With modern colours present the result runs: a title item, the modern items, a
            // second title item, then the classic items; title items carry only text.
            String modernColorTitle = StringResources.getString2(R.string.new_color_set);
            TextValueItem item = new TextValueItem(modernColorTitle);
            result.add(item);

            result.addAll(newItems);

            String classicColorTitle = StringResources.getString2(R.string.classic_color_set);
            item = new TextValueItem(classicColorTitle);
            result.add(item);

            result.addAll(oldItems);
        }
        return result;
    }

    private boolean isModernColor(String color) {
        return color.startsWith("GL_NP_") || color.startsWith("LC_PU_")
                || color.startsWith("NC_LN_") || color.startsWith("MODERN_") || color.startsWith("MACARON_");
    }

    /**
     * Each colour is written into tempSpec under the cover's material key so that the coverAsset
     * lookup resolves for that colour, and tempSpec keeps the last colour afterwards; colours
     * without a cover asset are left out.
     */
    private List<TextValueItem> buildColorEntries(List<String> colors, Map<String, String> tempSpec) {
        List<TextValueItem> result = new ArrayList<>();
        for (String color : colors) {
            if ("none".equals(color)) continue;
            String coverType = tempSpec.get("cover");
            tempSpec.put(BookSpecFactory.getLeatherKey(coverType), color);
            CoverAssetEntry coverAsset = (CoverAssetEntry) spec.getVariableEntry("coverAsset", tempSpec);
            if (coverAsset == null) continue;
            TextValueItem item = new TextValueItem();
            item.variableName = color;
            item.variableKeyPattern = getColorName(spec, coverType, color);
            item.value = coverAsset.getThumbnailUrl();
            item.index = coverAsset.getOrder();
            result.add(item);
        }
        return result;
    }

    private Map<String, String> copySpec() {
        return new HashMap<String, String>(holder.project().spec);
    }

    /**
     * Uses the option entry's name, falling back to its title when the name is null or empty.
     */
    private String getColorName(AsSpec spec, String cover, String color) {
        String leatherKey = BookSpecFactory.getLeatherKey(cover);
        String s = spec.getGlobal().getOptionGroup(leatherKey).getOptionGroupEntry(color).getName();
        if (TextUtils.isEmpty(s)) {
            s = spec.getGlobal().getOptionGroup(leatherKey).getOptionGroupEntry(color).getTitle();
        }
        return s;
    }


}
