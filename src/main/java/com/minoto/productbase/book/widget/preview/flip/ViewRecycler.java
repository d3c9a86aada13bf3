package com.minoto.productbase.book.widget.preview.flip;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Caches detached views per view type, keyed by position. setViewTypeCount must run before any
 * other call, because the caches stay null until then.
 */
public class ViewRecycler {
    /**
     * The number of view types this cache holds
     */
    private int viewTypeCount;

    /**
     * The cache of the first view type, used directly when there is only one view type.
     */
    private SparseArray<ScrapView> primaryScrapCache;

    /**
     * One cache per view type, each keyed by position.
     */
    private SparseArray<ScrapView> scrapCaches[];

    /**
     * Returns null only when the cache is empty. Otherwise it always hands back some view, ideally
     * the one cached for this position.
     */
    static ScrapView popScrapView(SparseArray<ScrapView> scrapCache, int position) {
        int fromIndex = 0;
        int size = scrapCache.size();
        if (size > 0) {
            ScrapView scrapView = scrapCache.get(position, null);
            // prefer the view cached for this exact position
            if (scrapView != null) {
                scrapCache.remove(position);
                return scrapView;
            } else {
                // otherwise take the last cached view
                fromIndex = size - 1;
                // SparseArray keeps its keys sorted, so this takes the view cached under the
                // highest position.
                scrapView = scrapCache.valueAt(fromIndex);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    scrapCache.removeAt(fromIndex);
                } else {
                    // removeAt is only available from API 11, so older devices remove the entry by
                    // its key instead.
                    scrapCache.remove(scrapCache.keyAt(fromIndex));
                }
                scrapView.inUse = false;
                return scrapView;
            }
        }
        return null;
    }

    void setViewTypeCount(int val) {
        if (val < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Only rebuild the caches if the view type count changed
        if (primaryScrapCache == null || val != scrapCaches.length) {

            // A new count discards every cached view. With an unchanged count, the existing scrap
            // is kept.
            SparseArray<ScrapView>[] scrapCaches = new SparseArray[val];
            for (int i = 0; i < val; i++) {
                scrapCaches[i] = new SparseArray<ScrapView>();
            }
            viewTypeCount = val;
            primaryScrapCache = scrapCaches[0];
            this.scrapCaches = scrapCaches;
        }
    }

    /**
     * With a single view type, viewType is ignored. Otherwise an out-of-range type returns null
     * rather than throwing.
     */
    ScrapView getScrapView(int position, int viewType) {
        if (this.viewTypeCount == 1) {
            return popScrapView(primaryScrapCache, position);
        } else {
            if (viewType < 0 || viewType >= scrapCaches.length) {
                return null;
            }
            return popScrapView(scrapCaches[viewType], position);
        }
    }

    void addScrapView(View scrap, int position, int viewType) {
        ScrapView sv = new ScrapView(scrap, true);
        if (viewTypeCount == 1) {
            primaryScrapCache.put(position, sv);
        } else {
            // viewType is not range-checked here, unlike getScrapView. A value outside [0, count)
            // throws ArrayIndexOutOfBoundsException.
            scrapCaches[viewType].put(position, sv);
        }
        // setAccessibilityDelegate exists only from API 14. Clearing it means the cached view does
        // not carry a delegate set while it was bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Mark all views in the cache as unused.
     */
    void markAllUnused() {
        // Iterates the per-type caches, so it also requires setViewTypeCount to have run.
        for (SparseArray<ScrapView> scrap : scrapCaches) {
            int count = scrap.size();
            for (int i = 0; i < count; i++) {
                scrap.valueAt(i).inUse = false;
            }
        }
    }

    /**
     * A cache view, with a flag if it is being used or not
     */
    static class ScrapView {
        View view;
        boolean inUse;

        public ScrapView(View view, boolean inUse) {
            this.view = view;
            this.inUse = inUse;
        }
    }
}
