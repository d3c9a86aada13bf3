package com.minoto.common.data.model;

/**
 * A stored project row as the upload and order code reads it. ASProjectEntity implements it; see
 * ASProjectEntityDao for the column behind each getter.
 */
public interface ProjectRecord {

    Long getId();

    /**
     * The PROJECT_GUID column.
     */
    String getPath();

    /**
     * The ALBUM_NAME column.
     */
    String getAuthor();

    /**
     * The ALBUM_ID column.
     */
    String getTag();

    /**
     * The PRODUCT_TYPE column.
     */
    String getHash();

    /**
     * The ORDER_ID column, used as the order id and upload key.
     */
    String getRemark();
}
