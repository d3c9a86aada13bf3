/*
 * Supplies a fixed list of seven display entries, each pairing a title and description with a
 * drawable resource, a gravity and a size. Sizes are design values passed through
 * DimensionUtils.scaleByWidth with AppContext's application, so the pixel result depends on the
 * device. That application must therefore be available when getDetailList() runs.
 */
package com.minoto.lbb.model;

import android.view.Gravity;
import android.view.ViewGroup;

import com.minoto.common.AppContext;
import com.minoto.lbb.R;
import com.minoto.uilib.util.DimensionUtils;

import java.util.LinkedList;
import java.util.List;

public class ProductDetail {
    public String title;
    public String description;
    public int imageResId;
    /**
     * These defaults only matter for instances built outside getDetailList(), because every entry
     * in the list overwrites gravity, width and height.
     */
    public int gravity = Gravity.CENTER;
    /**
     * Height and width default to the Android layout-parameter constants MATCH_PARENT and
     * WRAP_CONTENT rather than to pixel sizes.
     */
    public int height = ViewGroup.LayoutParams.MATCH_PARENT;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Builds a new LinkedList and new entries on every call, so changes a caller makes do not
     * carry over to the next call. The order of the adds is the order of the list.
     */
    public static List<ProductDetail> getDetailList(){
        List<ProductDetail> list = new LinkedList<>();

        ProductDetail pd = new ProductDetail();
        pd.title = "Little Black Book";
        pd.description = "Premium Lay Flat Photo Book\n24 Hard Pages for Only $30";
        pd.imageResId = R.drawable.lbb_product_detail1;
        pd.gravity = Gravity.CENTER;
        // Both dimensions go through scaleByWidth, so width and height follow the same width-based
        // scaling. Every entry uses 750 for the height; only the width value differs.
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(), 779);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "A Beautiful Gift for Any Occation";
        pd.description = "\"... I'd create a Little Black Book,\nsend a copy to everyone and be\ndone with all that gift hunting!\"\n- a Brightleaf customer";
        pd.imageResId = R.drawable.lbb_product_detail2;
        // Besides width, only gravity varies in layout between entries: this one uses RIGHT where
        // the first uses CENTER.
        pd.gravity = Gravity.RIGHT;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),838);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "Lay Flat & Flush Mount";
        pd.description = "Lustre photo prints flush mounted\non thick white substrate.";
        pd.imageResId = R.drawable.lbb_product_detail3;
        pd.gravity = Gravity.CENTER;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),657);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "Ridiculous Quality";
        pd.description = "Modern, elegant, designer look and feel.\nRock solid flush mount construction.\nPhotographers' favorite book for themselves.";
        pd.imageResId = R.drawable.lbb_product_detail4;
        pd.gravity = Gravity.CENTER;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),827);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "Ridiculous Price";
        pd.description = "$30 for a 24-page 6x6\" book is a\nridiculous price because it costs\nless than buying a dozen prints.";
        pd.imageResId = R.drawable.lbb_product_detail5;
        pd.gravity = Gravity.LEFT;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),832);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "Little Black Books\ndon't have to be black...";
        pd.description = "Pick your favorite color, or pick a\ncolor to match your cover photo.";
        pd.imageResId = R.drawable.lbb_product_detail6;
        pd.gravity = Gravity.RIGHT;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),779);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        pd = new ProductDetail();
        pd.title = "No more deliberation,\njust print them all";
        pd.description = "At $30 per a 24-page book, you \ncan finally print all your best\nphotos without deliberation.\n\nZERO design, ZERO work. Just one\nphoto per page. Print them all.";
        pd.imageResId = R.drawable.lbb_product_detail7;
        pd.gravity = Gravity.RIGHT;
        pd.width = DimensionUtils.scaleByWidth(AppContext.getApplication(),885);
        pd.height = DimensionUtils.scaleByWidth(AppContext.getApplication(),750);
        list.add(pd);

        return list;
    }
}
