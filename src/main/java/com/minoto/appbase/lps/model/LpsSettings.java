/*
 * Holds fixed settings for this product line behind a lazily created single instance, plus static
 * checks on a project spec map.
 */
package com.minoto.appbase.lps.model;

import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.lps.widget.PageLayoutMetrics;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.common.ProductType;

import java.util.Map;

public class LpsSettings {
    private static LpsSettings instance;
    private LpsSettings() {}

    public static final LpsSettings getInstance() {
        if (instance==null) {
            instance = new LpsSettings();
        }
        return instance;
    }

    /**
     * True only when the size is 8X6 and the base is crystal; both must hold.
     */
    public static boolean matchesSizeAndBase(Map<String, String> projectSpec) {
        return isSize8x6(projectSpec) && isCrystalBase(projectSpec);
    }

    public static boolean isSize8x6(Map<String, String> projectSpec) {
        String size = projectSpec.get("size");
        return TextUtils.equals(size, "8X6");
    }

    /**
     * The key read depends on whether the product id supports remote spec. Either of two spellings
     * of the crystal value matches, and a missing key gives false.
     */
    public static boolean isCrystalBase(Map<String, String> projectSpec) {
        String base;
        if (ProductType.isSupportRemoteSpec(projectSpec.get("product"))) {
            base = projectSpec.get("tabletop_type");
        } else {
            base = projectSpec.get("baseMaterial");
        }
        return TextUtils.equals(base, "crystalBase") || TextUtils.equals(base, "CRYSTAL_BASE");
    }

    public PageLayoutMetrics newLayoutMetrics(PageRenderParams params, View view) {
        return new PageLayoutMetrics(params, view);
    }

    public int getBarHeight() {
        return 56;
    }

    /**
     * Read in dp by LpsPreviewSizes for its square preview box.
     */
    public int getPanelWidth() {
        return 280;
    }

    public int getPhotoCount() {
        // The exact photo count required when a project is created.
        return 12;
    }

    public boolean isEnabled() {
        return true;
    }
}
