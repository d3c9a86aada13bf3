/*
 * Lists the product kinds as enum constants that carry mutable metadata. The chainable setters
 * return the same constant, so id, titles, service id, classes and related products can be
 * configured in one expression, and every caller then sees the shared values. transformType finds
 * a constant by its id, and isSupportRemoteSpec checks a service id against a fixed group of
 * fourteen products. Lookups depend on the ids and service ids having been set first, since the
 * fields start out null.
 */
package com.minoto.common;

import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.spec.AsSpecFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ProductType {

  SP_MATERIAL_SWATCH_BOX,
  SP_SAMPLE_BOOK,

  PB_LBB_N,
  PB_LBB,
  PB_LAYFLAT_PHOTO_BOOK,
  PB_SLIM_PHOTO_BOOK,

  WA_CANVASPRINT,
  WA_MOUNTPRINT,
  WA_STANDARD,
  WA_ACRYLICPRINT,

  PP_STANDARD_PHOTO,
  PP_FLUSH_MOUNT,

  TT_LITTLE_PRINT_STAND,
  PC_LITTLE_MOMENTS,
  TT_CRYSTAL_PLAQUE,
  TT_ICE,

  PB_LF,
  PB_LF_GIFT_PACK,
  LBB,
  LBB_GIFT_PACK,
  GIFT_CRYSTAL_PLAQUE,
  GIFT_WOOD_PLAQUE2,
  GIFT_ICE,
  GIFT_WOOD_PUZZLE,

  PR,
  FMP,
  LSC,
  LPP,
  LPS,
  LPS_GIFT_PACK,
  LPR,
  AR,

  WALL_ART_STANDARD_FRAME,
  WALL_ART_FRAME_CANVAS,
  WALL_ART_CANVAS,
  WALL_ART_CANVAS_GIFT_PACK,
  WALL_ART_MOUNT_PRINT,
  WALL_ART_ACRYLIC_PRINT,
  WALL_ART_METAL_PRINT,
  WALL_ART_WOOD_PRINT,
  WALL_ART_FLOAT_FRAME,
  WALL_ART_FLOAT_FRAME_GIFT_PACK,

  INS_BOOK,
  FB_BOOK,
  LC,
  LC_GIFT_PACK,
  WC,
  DC,
  PC,

  BABY_BOOK,
  JOURNAL_BOOK,
  ART_BOOK,
  PANORAMIC_PRINT,
  MATRIX_BLOCK;

  private String id;
  private String title;
  private String serviceId;
  private String category;
  private String assetsDir;
  private String productUrl;
  /**
   * Unset products report online, and isStandard likewise defaults to false.
   */
  private boolean offline = false;
  private boolean isStandard;
  private Class<? extends BaseProjectHolder> projectHolderClass;
  private Class<? extends AsSpecFactory> specFactoryClass;
  private ProductType relatedProduct;
  /**
   * A set, so adding the same related product twice keeps a single entry.
   */
  private Set<ProductType> relatedProductList = new HashSet<>();

  public boolean isEquals(Object o) {
    // Casts and delegates to the String overload; the comparison is made against this constant's
    // id.
    return isEquals((String) o);
  }

  /**
   * Linear search in declaration order; the first constant whose id equals t wins, and null is
   * returned when none match. Each constant's id must already be set, because isEquals calls
   * equals on it.
   */
  public static ProductType transformType(String t) {
    for (ProductType type : ProductType.values()) {
      if (type.isEquals(t)) return type;
    }
    return null;
  }

  public boolean isEquals(String o) {
    // Case-sensitive comparison; a null o gives false.
    return this.id.equals(o);
  }

  public ProductType setId(String id) {
    this.id = id;
    return this;
  }

  public String getId() {
    return id;
  }

  public ProductType setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public ProductType setServiceId(String serviceId) {
    this.serviceId = serviceId;
    return this;
  }

  public String getServiceId() {
    return serviceId;
  }

  public ProductType setCategory(String category) {
    this.category = category;
    return this;
  }

  public String getCategory() {
    return category;
  }

  public ProductType setAssetsDir(String dir) {
    this.assetsDir = dir;
    return this;
  }

  public String getAssetsDir() {
    return assetsDir;
  }

  public ProductType setOffline(boolean offline) {
    this.offline = offline;
    return this;
  }

  public boolean isOffline() {
    return offline;
  }

  public ProductType setProjectHolderClass(Class<? extends BaseProjectHolder> projectHolderClass) {
    this.projectHolderClass = projectHolderClass;
    return this;
  }

  public Class<? extends BaseProjectHolder> getProjectHolderClass() {
    return this.projectHolderClass;
  }

  public ProductType setSpecFactoryClass(Class<? extends AsSpecFactory> specFactoryClass) {
    this.specFactoryClass = specFactoryClass;
    return this;
  }

  public Class<? extends AsSpecFactory> getSpecFactoryClass() {
    return specFactoryClass;
  }

  public ProductType setProductUrl(String productUrl) {
    this.productUrl = productUrl;
    return this;
  }

  public String getProductUrl() {
    return productUrl;
  }

  public ProductType getRelatedProduct() {
    return relatedProduct;
  }

  public ProductType setRelatedProduct(ProductType relatedProduct) {
    this.relatedProduct = relatedProduct;
    return this;
  }

  public Set<ProductType> getRelatedProductList() {
    return relatedProductList;
  }

  /**
   * Returns this for chaining, like the setters.
   */
  public ProductType addRelatedProduct(ProductType productType) {
    relatedProductList.add(productType);
    return this;
  }

  public boolean isStandard() {
    return isStandard;
  }

  public ProductType setStandard(boolean standard) {
    isStandard = standard;
    return this;
  }

  /**
   * The list is rebuilt on every call from the current service ids, so it reflects whatever
   * setServiceId has assigned.
   */
  public static boolean isSupportRemoteSpec(String serviceId){
        List<String> types = new ArrayList<String>();
        types.add(PB_LBB_N.getServiceId());
        types.add(PB_LBB.getServiceId());
        types.add(PB_LAYFLAT_PHOTO_BOOK.getServiceId());
        types.add(PB_SLIM_PHOTO_BOOK.getServiceId());

        types.add(WA_CANVASPRINT.getServiceId());
        types.add(WA_MOUNTPRINT.getServiceId());
        types.add(WA_ACRYLICPRINT.getServiceId());

        types.add(WA_STANDARD.getServiceId());

        types.add(PP_STANDARD_PHOTO.getServiceId());
        types.add(PP_FLUSH_MOUNT.getServiceId());

        types.add(TT_LITTLE_PRINT_STAND.getServiceId());

        types.add(PC_LITTLE_MOMENTS.getServiceId());
        types.add(TT_CRYSTAL_PLAQUE.getServiceId());
        types.add(TT_ICE.getServiceId());

        // An empty service id returns false without searching; otherwise the result is true only
        // for the fourteen listed products' service ids, for example LC's service id gives false
        // unless it equals one of them.
        return serviceId.isEmpty() ? false : types.contains(serviceId);
  }

  public static boolean isSupportRemoteSpec(ProductType type){
        // Looks up by the constant's current service id, so the result follows that value and not
        // the constant itself.
        return isSupportRemoteSpec(type.getServiceId());
  }
}
