/*
 * Static helpers that decide which templates a product can use and build the keys used in
 * TemplateIndex.byLayout. A template passes the support check when its product supports remote
 * specs, or when both its loaded-item and new-item template sources can be loaded.
 * filterSupportedTemplates combines that check with a caller's filter and returns the matching
 * items in their original order.
 */
package com.minoto.productbase.template;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.resources.StreamSource;

import java.util.ArrayList;
import java.util.List;

public class TemplateUtils {
    /**
     * Products with remote spec support accept every item without loading anything; for others,
     * both sources are loaded per item, so filtering a list loads files for each entry.
     */
    public static boolean isTemplateSupported(Context context, final ProductType productType, ASTemplateItem item) {
        if (ProductType.isSupportRemoteSpec(productType.getServiceId())) {
            return true;
        }

        StreamSource originSource = ASTemplateLoader.createForLoadedItem(context, productType, item).load();
        if (originSource == null) {
            return false;
        }

        StreamSource assetSource = ASTemplateLoader.createForNewItem(context, productType, item).load();
        if (assetSource == null) {
            return false;
        }

        return true;
    }

    /**
     * Wraps the caller's filter, which may be null, together with the support check in one
     * CompositeTemplateFilter.
     */
    public static List<ASTemplateItem> filterSupportedTemplates(List<ASTemplateItem> templates, final ProductType productType, TemplateItemFilter filter) {
        TemplateItemFilter supportFilter = new TemplateItemFilter() {
            @Override
            public boolean matches(ASTemplateItem item) {
                return isTemplateSupported(AppContext.getApplication(), productType, item);
            }
        };

        CompositeTemplateFilter composite = new CompositeTemplateFilter(filter, supportFilter);
        return filterTemplates(templates, composite);
    }

    /**
     * A null list gives a new empty list and a null filter returns the same list instance;
     * otherwise a new list keeps the matching items in input order.
     */
    private static List<ASTemplateItem> filterTemplates(List<ASTemplateItem> templates, TemplateItemFilter filter) {
        if (templates == null) {
            return new ArrayList<>();
        }

        if (filter == null) {
            return templates;
        }

        List<ASTemplateItem> result = new ArrayList<>();
        for (ASTemplateItem item : templates) {
            if (filter.matches(item)) {
                result.add(item);
            }
        }

        return result;
    }

    public static String buildIndexKey(ASTemplateItem item) {
        return buildKey(item.sheetType, item.imageNum, item.horizontalNum, item.verticalNum);
    }

    /**
     * A null or empty sheet type returns early. Otherwise the key is the lowercased first
     * character of the sheet type, an underscore, then imageNum, horizontalNum and verticalNum
     * joined with the literal separators.
     */
    public static String buildKey(String sheetType, int imageNum, int horizontalNum, int verticalNum) {
        if (TextUtils.isEmpty(sheetType)) {
            return "";
        }

        return (sheetType.substring(0, 1) + "_" + imageNum + "" + horizontalNum + "" + verticalNum + "").toLowerCase();
    }
}
