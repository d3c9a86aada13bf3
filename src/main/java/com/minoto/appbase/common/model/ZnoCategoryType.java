/*
 * Lists the product categories, each with a string id, a title taken from a product type, a
 * thumbnail drawable and the product types it groups. isEquals matches a category by its id, and
 * contain checks whether a product belongs to it. Title and thumbnail have setters. Each enum
 * constant is a single shared instance, so a change made through these setters is seen by every
 * later reader of that constant.
 */
package com.minoto.appbase.common.model;

import com.minoto.appbase.R;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;

public enum ZnoCategoryType {
    LBB("category_lbb", ProductType.PB_LBB_N.getTitle()
            , R.drawable.img_product_little_black_book
            , new ProductType[]{ProductType.PB_LBB_N}),
    /**
     * The title comes from PB_LF while the list holds PB_LAYFLAT_PHOTO_BOOK, so contain matches
     * only the latter.
     */
    LAYFLAT_PHOTO_BOOK("category_lfb", ProductType.PB_LF.getTitle()
            , R.drawable.img_product_layflat_book
            , new ProductType[]{ProductType.PB_LAYFLAT_PHOTO_BOOK}),
    /**
     * This id, like those of the two SP_ constants below, repeats the constant name instead of
     * using a category_ prefix, so lookups by id need that exact string.
     */
    PB_SLIM_PHOTO_BOOK("PB_SLIM_PHOTO_BOOK", ProductType.PB_SLIM_PHOTO_BOOK.getTitle()
            , R.drawable.img_product_slim_photo_book
            , new ProductType[]{ProductType.PB_SLIM_PHOTO_BOOK}),
    WALL_ART_CANVAS("category_wall_art_canvas", ProductType.WALL_ART_CANVAS.getTitle()
            , R.drawable.img_product_canvas
            , new ProductType[]{ProductType.WA_CANVASPRINT}),
    WALL_ART_MOUNT_PRINT("category_wall_art_mount_print", ProductType.WALL_ART_MOUNT_PRINT.getTitle()
            , R.drawable.img_product_mounted_print
            , new ProductType[]{ProductType.WA_MOUNTPRINT}),
    WALL_ART_STANDARD_FRAME("category_wall_art_standard_frame", ProductType.WALL_ART_STANDARD_FRAME.getTitle()
            , R.drawable.img_product_frames
            , new ProductType[]{ProductType.WA_STANDARD}),
    WALL_ART_ACRYLIC_PRINT("category_wall_art_acrylic_print", ProductType.WALL_ART_ACRYLIC_PRINT.getTitle()
            , R.drawable.img_product_acrylic_print
            , new ProductType[]{ProductType.WA_ACRYLICPRINT}),
    PR("category_pr", ProductType.PR.getTitle()
            , R.drawable.img_product_print
            , new ProductType[]{ProductType.PP_STANDARD_PHOTO}),
    FMP("category_fmp", ProductType.FMP.getTitle()
            , R.drawable.img_product_fmp
            , new ProductType[]{ProductType.PP_FLUSH_MOUNT}),
    LC("category_lc", ProductType.LC.getTitle()
            , R.drawable.img_product_lc
            , new ProductType[]{ProductType.PC_LITTLE_MOMENTS}),
    LPS("category_lps", ProductType.LPS.getTitle()
            , R.drawable.img_product_lps
            , new ProductType[]{ProductType.TT_LITTLE_PRINT_STAND}),
    GIFT_CRYSTAL_PLAQUE("category_gift_crystal_plaque", ProductType.GIFT_CRYSTAL_PLAQUE.getTitle()
            , R.drawable.img_product_table_top_crystal_plaque
            , new ProductType[]{ProductType.TT_CRYSTAL_PLAQUE}),
    GIFT_ICE("category_gift_ice", ProductType.GIFT_ICE.getTitle()
            , R.drawable.img_product_ice
            , new ProductType[]{ProductType.TT_ICE}),
    SP_MATERIAL_SWATCH_BOX("SP_MATERIAL_SWATCH_BOX", ProductType.SP_MATERIAL_SWATCH_BOX.getTitle()
            , R.drawable.img_product_material_swatch_box
            , new ProductType[]{ProductType.SP_MATERIAL_SWATCH_BOX}),
    SP_SAMPLE_BOOK("SP_SAMPLE_BOOK", ProductType.SP_SAMPLE_BOOK.getTitle()
            , R.drawable.img_product_sample_book
            , new ProductType[]{ProductType.SP_SAMPLE_BOOK});

    /**
     * Titles are read from the product types when the enum class initialises, and after that they
     * change only through setTitle.
     */
    private String title;
    private String id;
    private ProductType[] productList;
    private int thumbnailRes;

    /**
     * Casts to String, so an argument of any other type throws ClassCastException; a null argument
     * passes through and gives false.
     */
    public boolean isEquals(Object id) {
        return isEquals((String) id);
    }

    ZnoCategoryType(String id, String title, int thumbnailRes, ProductType[] productList) {
        this.id = id;
        this.title = title;
        this.thumbnailRes = thumbnailRes;
        this.productList = productList;
    }

    public boolean isEquals(String id) {
        return this.id.equals(id);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the constant itself so calls can chain; the new title stays in place for the rest of
     * the process.
     */
    public ZnoCategoryType setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getId() {
        return id;
    }

    public ProductType[] getProductList() {
        return productList;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    private static String getString(int resId) {
        return StringResources.getString2(resId);
    }

    public void setThumbnailRes(int thumbnailRes) {
        this.thumbnailRes = thumbnailRes;
    }

    /**
     * Compares with equals against each grouped type; every constant holds exactly one type, so
     * this is a single comparison.
     */
    public boolean contain(ProductType product) {
        for (ProductType temp : productList) {
            if (temp.equals(product)) {
                return true;
            }
        }
        return false;
    }

    public boolean contain(String id) {
        for (ProductType temp : productList) {
            // Compares the argument with each product type's getId, not with this category's own
            // id.
            if (temp.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
