/*
 * Flat record for one sticker of a cover design. The constructor copies the design's id, title and
 * color, its thumbnail URL and size, and one sticker's key, id and size into public fields. The
 * design must have a thumbnail, or the constructor throws NullPointerException;
 * parseCoverDesignData catches and logs that exception.
 */
package com.minoto.productbase.book.model;

public class CoverDesignEntry {

    public String designId;
    public String designTitle;
    public String designColor;

    public String thumbnailUrl;
    public int thumbnailWidth;
    public int thumbnailHeight;

    public String stickerKey;
    public String stickerId;
    public int stickerWidth;
    public int stickerHeight;

    public CoverDesignEntry(CoverDesign coverDesign, StickerData stickerData) {
        designId = coverDesign.getId();
        designTitle = coverDesign.getTitle();
        designColor = coverDesign.getColor();

        ThumbnailData thumbnailData = coverDesign.getThumbnail();
        thumbnailUrl = thumbnailData.getUrl();
        thumbnailWidth = thumbnailData.getWidth();
        thumbnailHeight = thumbnailData.getHeight();

        stickerKey = stickerData.getKey();
        stickerId = stickerData.getId();
        stickerWidth = stickerData.getWidth();
        stickerHeight = stickerData.getHeight();
    }
}
