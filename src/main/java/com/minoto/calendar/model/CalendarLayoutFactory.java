/*
 * Maps a product type to a calendar layout, building each layout once and reusing it from a static
 * cache on later calls.
 */
package com.minoto.calendar.model;

import com.minoto.common.ProductType;

import java.util.HashMap;
import java.util.Map;

public class CalendarLayoutFactory {
    private static Map<ProductType,CalendarLayout> layoutCache = new HashMap<ProductType,CalendarLayout>();
    /**
     * Synchronized so two threads asking for the same type cannot both miss the cache and store
     * different instances; after the first call a type is answered from the map.
     */
    synchronized public static CalendarLayout getLayout(ProductType productType) {
        CalendarLayout layout = layoutCache.get(productType);
        if (layout == null) {
            layout = createLayout(productType);
            layoutCache.put(productType, layout);
        }
        return layout;
    }

    private static CalendarLayout createLayout(ProductType productType) {
        switch (productType) {
            case LC:
            case LC_GIFT_PACK:
            case PC_LITTLE_MOMENTS:
                return new CrystalCalendarLayout();
            case WC:
                return new WallCalendarLayout();
            case DC:
                return new DeskCalendarLayout();
            case PC:
                return new PosterCalendarLayout();
            default:
                // Types with no case here throw, so the cache never gets an entry for them and
                // each later call throws again.
                throw new RuntimeException("productType " + productType + " not support");
        }
    }

}
