/*
 * Routes app links to screens and reports whether a link is supported. handleUrl tests the URL
 * against a fixed list of kinds in order: web pages, home, "open" wrappers, products, then
 * categories. A wrapper's "openpage" query value is routed again through the same chain. Links
 * with the "zno" scheme are matched on substrings of their path, and a product is picked by the
 * "name" query parameter. Every screen change goes through the current activity from AppContext or
 * through ProductManager's singleton.
 */
package com.minoto.appbase.common.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.network.util.UrlFormatter;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.UIProduct;

public class DeepLinkRouter {

    public boolean handleUrl(String urlString) {
        if (URLUtil.isNetworkUrl(urlString)) {
            return openWebPage(urlString);
        } else if (isHomeUrl(urlString)) {
            return goHome();
        } else if (isOpenUrl(urlString)) { // open page url, its target is in the "openpage" query parameter
            return openPageFromQuery(urlString);
        } else if (isProductUrl(urlString)) {
            return openProduct(urlString);
        } else if (isCategoryUrl(urlString)) {
            return openCategory(urlString);
        } else {
            return false;
        }
    }

    /**
     * Answers without navigating. A wrapper link is supported only if its "openpage" value is
     * supported, checked by recursion. Other links pass if they resolve to a product or group, are
     * a zno home link, or are http(s) links.
     */
    public boolean canHandleUrl(String urlString) {
        if (isOpenUrl(urlString)) {
            Uri uri = Uri.parse(urlString);
            String openpage = uri.getQueryParameter("openpage");
            return openpage != null && canHandleUrl(openpage);
        } else {
            return parseProductGroup(urlString) != null || parseProduct(urlString) != null
                || isHomeUrl(urlString)
                || URLUtil.isNetworkUrl(urlString);
        }
    }

    private boolean openProduct(String urlString) {
        UIProduct product = parseProduct(urlString);
        if (product == null) {
            return false;
        } else {
            ProductManager.getInstance().onSelectProduct(product);
            return true;
        }
    }

    /**
     * The URL is normalised by UrlFormatter before it goes into the web view intent, and the call
     * always returns true.
     */
    private boolean openWebPage(String openPage) {
        openPage = UrlFormatter.format(openPage);
        Intent intent = ASWebViewActivity.createIntent(AppContext.getActivity(), openPage, "");
        AppContext.getActivity().startActivity(intent);
        return true;
    }

    /**
     * The current activity must be a BaseActivity, or the cast throws ClassCastException.
     */
    private boolean goHome() {
        ((BaseActivity) AppContext.getActivity()).navigateHome();
        return true;
    }

    private boolean openPageFromQuery(String urlString) {
        Uri uri = Uri.parse(urlString);
        String openpage = uri.getQueryParameter("openpage");
        if (!TextUtils.isEmpty(openpage) && URLUtil.isNetworkUrl(openpage)) {
            return openWebPage(openpage);
        } else {
            return openpage != null && handleUrl(openpage);
        }
    }

    private boolean openCategory(String urlString) {
        UIProduct group = parseProductGroup(urlString);
        if (group == null) {
            return false;
        } else {
            ProductManager.getInstance().onSelectProduct(group);
            return true;
        }
    }

    private UIProduct parseProduct(String urlString) {
        Uri uri = Uri.parse(urlString);
        String product = uri.getQueryParameter("name");
        ProductType productType = null;
        if (TextUtils.equals(product, "LBB") || TextUtils.equals(product, "little_black_book")) { // little black book
            productType = ProductType.LBB;
        } else if (TextUtils.equals(product, "BBB")) { // baby book
            productType = ProductType.BABY_BOOK;
        } else if (TextUtils.equals(product, "ATB")) { // art book
            productType = ProductType.ART_BOOK;
        } else if (TextUtils.equals(product, "JNB")) { // journal book
            productType = ProductType.JOURNAL_BOOK;
        } else if (TextUtils.equals(product, "InstagramBook")) { // instagram book
            productType = ProductType.INS_BOOK;
        } else if (TextUtils.equals(product, "FacebookBook")) { // facebook book
            productType = ProductType.FB_BOOK;
        } else if (TextUtils.equals(product, "LMCR")) {
            productType = ProductType.LC;
        } else if (TextUtils.equals(product, "LPS")) {
            productType = ProductType.LPS;
        } else if (TextUtils.equals(product, "LPP")) {
            productType = ProductType.LPP;
        } else if (TextUtils.equals(product, "LSC")) {
            productType = ProductType.LSC;
        } else if (TextUtils.equals(product, "LFB")) {
            productType = ProductType.PB_LF;
        } else if (TextUtils.equals(product, "MDP")) { // wall art mount print
            productType = ProductType.WALL_ART_MOUNT_PRINT;
        } else if (TextUtils.equals(product, "CV") || TextUtils.equals(product, "canvas")) { // wall art canvas
            productType = ProductType.WALL_ART_CANVAS;
        } else if (TextUtils.equals(product, "CVM")) { // wall art frame canvas
            productType = ProductType.WALL_ART_FRAME_CANVAS;
        } else if (TextUtils.equals(product, "SF")) { // wall art standard frame
            productType = ProductType.WALL_ART_STANDARD_FRAME;
        } else if (TextUtils.equals(product, "FF") || TextUtils.equals(product, "float_frame")) { // wall art float frame
            productType = ProductType.WALL_ART_FLOAT_FRAME;
        } else if (TextUtils.equals(product, "ALP")) { // wall art acrylic print
            productType = ProductType.WALL_ART_ACRYLIC_PRINT;
        } else if (TextUtils.equals(product, "MTP") || TextUtils.equals(product, "metal_print")) { // wall art metal print
            productType = ProductType.WALL_ART_METAL_PRINT;
        } else if (TextUtils.equals(product, "WDP")) { // wall art wood print
            productType = ProductType.WALL_ART_WOOD_PRINT;
        } else if (TextUtils.equals(product, "PRP")) {
            productType = ProductType.PR;
        } else if (TextUtils.equals(product, "FMP")) {
            productType = ProductType.FMP;
        } else if (TextUtils.equals(product, "LPR")) {
            productType = ProductType.LPR;
        } else if (TextUtils.equals(product, "AR")) {
            productType = ProductType.AR;
        } else if (TextUtils.equals(product, "WP")) { // wooden plaque gift
            productType = ProductType.GIFT_WOOD_PLAQUE2;
        } else if (TextUtils.equals(product, "CP")) { // crystal plaque gift
            productType = ProductType.GIFT_CRYSTAL_PLAQUE;
        } else if (TextUtils.equals(product, "DCL")) {
            productType = ProductType.DC;
        } else if (TextUtils.equals(product, "PCL")) {
            productType = ProductType.PC;
        } else if (TextUtils.equals(product, "WCL")) {
            productType = ProductType.WC;
        }
        // A missing or unknown name reaches here with productType still null, and the result for
        // null is left to ProductManager.
        return ProductManager.getInstance().createProductByType(productType);
    }

    private UIProduct parseProductGroup(String urlString) {
        Uri uri = Uri.parse(urlString);
        uri.getQueryParameter("name");
        return ProductManager.getInstance().createProductGroupByType(null);
    }

    public boolean isHomeUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String path = uri.getPath();
        return isZnoScheme(urlString) && !TextUtils.isEmpty(path) && path.contains("home");
    }

    private boolean isProductUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String path = uri.getPath();
        return isZnoScheme(urlString) && !TextUtils.isEmpty(path) && path.contains("product");
    }

    private boolean isCategoryUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String path = uri.getPath();
        return isZnoScheme(urlString) && !TextUtils.isEmpty(path) && path.contains("category");
    }

    private boolean isOpenUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String path = uri.getPath();
        return isZnoScheme(urlString) && !TextUtils.isEmpty(path) && path.contains("open");
    }

    /**
     * Surrounding whitespace in the scheme is trimmed, but the check is case-sensitive, so "ZNO"
     * is rejected. A URL with no scheme becomes "" and fails.
     */
    private boolean isZnoScheme(String urlString) {
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme() != null ? uri.getScheme().trim() : "";
        return TextUtils.equals(scheme, "zno");
    }
}
